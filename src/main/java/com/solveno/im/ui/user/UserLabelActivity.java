/*
 * Shows a grid of tags that the user can tap to add to or remove from their own labels. The grid
 * first shows the labels cached in Hawk under the user-center key, then a server request replaces
 * them with the full tag list. A tap sends an add or remove request, chosen by the tag's "1"/"0"
 * marker. On success the marker is updated locally, the list is written back to the cache, the
 * grid redraws and a flag is set. When the screen is destroyed, that flag decides whether a
 * RefreshExplore event is posted. The activity and its inner adapter share the taglist field.
 */
package com.solveno.im.ui.user;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.solveno.im.AccountUserInfo;
import com.solveno.im.AddTagRequest;
import com.solveno.im.BaseRequestModel;
import com.solveno.im.BaseResponseModel;
import com.solveno.im.GetAllResponse;
import com.solveno.im.R;
import com.solveno.im.Tags;
import com.solveno.im.data.APIKt;
import com.solveno.im.data.HTTPCallback;
import com.solveno.im.data.Keys;
import com.solveno.im.data.NetworkKt;
import com.solveno.im.data.RefreshExplore;
import com.solveno.im.ui.BaseActivity;
import com.solveno.im.ui.widget.DialogUtils;
import com.solveno.im.utils.GsMangerUtils;
import com.solveno.im.utils.ToastUtils;
import com.orhanobut.hawk.Hawk;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Response;

public class UserLabelActivity extends BaseActivity {

    private GridView listView;
    /**
     * The inner adapter reads this field on every call, so pointing it at a new list and then
     * calling notifyDataSetChanged is enough to show that list.
     */
    private List<Tags> taglist;
    private ConstellationAdapter constellationAdapter;
    /**
     * Set only after an add or remove request succeeds, and never reset, so onDestroy posts at
     * most one refresh event per screen instance.
     */
    private boolean changLabel = false;
    /**
     * Stays null when nothing is cached; in that case server results update the grid but are never
     * written to the cache.
     */
    private AccountUserInfo userCenterInfo = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_label);

        listView = (GridView) findViewById(R.id.constellation);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // arg2 is the cell's index in taglist; the adapter decides between add and remove
                // from that tag's current marker.
                constellationAdapter.setCheckItem(arg2);
            }
        });
        // The user info may not be cached yet; a missing entry leaves it null and the grid starts
        // with an empty list.
        userCenterInfo = Hawk.get(Keys.USER_CENTER_INFO.toString());
        taglist = userCenterInfo != null ? userCenterInfo.getLabel() : new ArrayList<Tags>();
        // The adapter constructor assigns taglist itself, so the field and the adapter always
        // refer to the same list.
        constellationAdapter = new ConstellationAdapter(this, taglist);
        listView.setAdapter(constellationAdapter);
        // The cached labels stay on screen until this request's response replaces them.
        getTags();
    }


    /**
     * Shows a loading dialog and fetches every tag. On failure the dialog is only hidden, so
     * whatever list was already shown stays.
     */
    private void getTags() {
        DialogUtils.INSTANCE.showLoading(this, true);
        APIKt.userService().getAll(new BaseRequestModel())
                .compose(NetworkKt.mainCompose())
                .subscribe(new HTTPCallback(new Function1<Response<GetAllResponse>, Unit>() {
                    @Override
                    public Unit invoke(Response<GetAllResponse> getAllResponseResponse) {
                        DialogUtils.INSTANCE.hideLoading();
                        if (userCenterInfo != null) {
                            userCenterInfo.setLabel(getAllResponseResponse.body().getTags());
                            Hawk.put(Keys.USER_CENTER_INFO.toString(), userCenterInfo);
                        }
                        // The old list is emptied, and then the field is pointed at the server's
                        // list; the following notify redraws from the new list because the adapter
                        // reads the field.
                        taglist.clear();
                        taglist = getAllResponseResponse.body().getTags();
                        constellationAdapter.notifyDataSetChanged();
                        return null;
                    }
                }, new Function1<Throwable, Unit>() {
                    @Override
                    public Unit invoke(Throwable throwable) {
                        DialogUtils.INSTANCE.hideLoading();
                        return null;
                    }
                }));
    }

    /**
     * id is the server's tag id, and position is the tag's index in taglist when it was clicked.
     * On success, the tag at that index is marked "1", so the next tap on the same cell calls
     * removeTag instead.
     */
    private void addTags(int id, int position) {
        DialogUtils.INSTANCE.showLoading(this, true);
        APIKt.userService().addTag(new AddTagRequest(id))
                .compose(NetworkKt.mainCompose())
                .subscribe(new HTTPCallback(new Function1<Response<BaseResponseModel>, Unit>() {
                    @Override
                    public Unit invoke(Response<BaseResponseModel> baseResponseModelResponse) {
                        // Records an analytics event with value 1 for an add; removeTag sends 0
                        // with the same keys.
                        GsMangerUtils.onEvent(GsMangerUtils.BTN_TAG_CLICK, "tagid", 1);
                        DialogUtils.INSTANCE.hideLoading();
                        taglist.get(position).setMyTag("1");
                        if (userCenterInfo != null) {
                            // The whole list, now carrying the updated marker, replaces the cached
                            // labels, so reopening the screen shows the change before the server
                            // responds.
                            userCenterInfo.setLabel(taglist);
                            Hawk.put(Keys.USER_CENTER_INFO.toString(), userCenterInfo);
                        }
                        constellationAdapter.notifyDataSetChanged();
                        changLabel = true;
                        return null;

                    }
                }, new Function1<Throwable, Unit>() {
                    @Override
                    public Unit invoke(Throwable throwable) {
                        DialogUtils.INSTANCE.hideLoading();
                        // On failure, no marker changes and changLabel stays as it was; the user
                        // only sees the error message.
                        ToastUtils.showTast(throwable.getMessage());
                        return null;
                    }
                }));
    }

    /**
     * Mirror of addTags: on success the tag is marked "0" and the cache, the grid and the change
     * flag are updated in the same way.
     */
    private void removeTag(int id, int position) {
        DialogUtils.INSTANCE.showLoading(this, true);
        APIKt.userService().removeTag(new AddTagRequest(id))
                .compose(NetworkKt.mainCompose())
                .subscribe(new HTTPCallback(new Function1<Response<BaseResponseModel>, Unit>() {
                    @Override
                    public Unit invoke(Response<BaseResponseModel> baseResponseModelResponse) {
                        GsMangerUtils.onEvent(GsMangerUtils.BTN_TAG_CLICK, "tagid", 0);
                        DialogUtils.INSTANCE.hideLoading();
                        taglist.get(position).setMyTag("0");
                        if (userCenterInfo != null) {
                            userCenterInfo.setLabel(taglist);
                            Hawk.put(Keys.USER_CENTER_INFO.toString(), userCenterInfo);
                        }
                        constellationAdapter.notifyDataSetChanged();
                        changLabel = true;
                        return null;

                    }
                }, new Function1<Throwable, Unit>() {
                    @Override
                    public Unit invoke(Throwable throwable) {
                        DialogUtils.INSTANCE.hideLoading();
                        ToastUtils.showTast(throwable.getMessage());
                        return null;
                    }
                }));
    }

    /**
     * Inner class, so every read goes through the activity's taglist field rather than a list of
     * its own.
     */
    public class ConstellationAdapter extends BaseAdapter {
        private Context context;

        public ConstellationAdapter(Context mcontext, List<Tags> mlist) {
            this.context = mcontext;
            taglist = mlist;

        }

        // A tag marked "1" is already the user's own; clicking it removes it, otherwise it is added.
        public void setCheckItem(int position) {
            // A null marker, or any value other than "1", counts as not the user's tag; fillValue
            // uses the same test for styling.
            if (taglist.get(position).isMyTag()!=null&&taglist.get(position).isMyTag().equals("1")) {
                removeTag(taglist.get(position).getId(), position);
            } else {
                addTags(taglist.get(position).getId(), position);
            }
        }

        @Override
        public int getCount() {
            return taglist.size();
        }

        @Override
        public Object getItem(int position) {
            // Callers reach tags through taglist by position rather than through this method.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            // A recycled cell already carries its ViewHolder as a tag, so the TextView lookup
            // happens only once, when a cell is first inflated.
            if (convertView != null) {
                viewHolder = (ViewHolder) convertView.getTag();
            } else {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_constellation_layout2, null);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            }
            fillValue(position, viewHolder);
            return convertView;
        }

        private void fillValue(int position, ViewHolder viewHolder) {

            viewHolder.mText.setText(taglist.get(position).getName());
            // Tags marked "1" get white text on the filled background; every other tag gets dark
            // text on the unchecked background.
            if (taglist.get(position).isMyTag()!=null&&taglist.get(position).isMyTag().equals("1")) {
                viewHolder.mText.setTextColor(context.getResources().getColor(R.color.white));
                viewHolder.mText.setBackgroundResource(R.drawable.normal_button_2dp_bg);
            } else {
                viewHolder.mText.setTextColor(context.getResources().getColor(R.color.chat_dark));
                viewHolder.mText.setBackgroundResource(R.drawable.uncheck_bg);
            }
        }

        class ViewHolder {
            TextView mText;

            ViewHolder(View v) {
                mText = (TextView) v.findViewById(R.id.text);
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This runs after super.onDestroy, and only when at least one toggle succeeded, so
        // listeners reload the explore data only when the labels really changed.
        if (changLabel) {
            EventBus.getDefault().post(new RefreshExplore());
        }
    }
}
