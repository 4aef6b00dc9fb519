/*
 * Shows the users near the current location in a list built in code. A single request per view
 * creation sends LocationUtils' longitude and latitude. The response replaces the shared users
 * list, which the inner adapter reads by position. Each row holds an avatar and a text line, and
 * tapping a row starts a chat session with that user's id through MessageCenter.
 */
package com.solveno.im.ui.explore;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solveno.im.LocationFriendModel;
import com.solveno.im.LocationFriendRequest;
import com.solveno.im.LocationFriendResponse;
import com.solveno.im.data.APIKt;
import com.solveno.im.data.HTTPCallback;
import com.solveno.im.data.NetworkKt;
import com.solveno.im.ui.chat.MessageCenter;
import com.solveno.im.ui.widget.ImageUtils;
import com.solveno.im.utils.LocationUtils;
import com.solveno.im.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * "附近" page of the explore tabs: the users near the last known location with their distance;
 * tapping one opens a chat with them.
 */
public class NearbyFragment extends Fragment {

    /**
     * Shared by the response callback and the adapter. It is cleared and refilled on each
     * response, and the adapter indexes into it directly.
     */
    private final List<LocationFriendModel> users = new ArrayList<>();
    private NearbyAdapter adapter;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView recycler = new RecyclerView(inflater.getContext());
        recycler.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        adapter = new NearbyAdapter();
        recycler.setAdapter(adapter);
        // Loads once for each created view. There is no refresh or paging.
        load();
        return recycler;
    }

    private void load() {
        APIKt.userService().getLocationFriends(new LocationFriendRequest(LocationUtils.INSTANCE.getLongitude(), LocationUtils.INSTANCE.getLatitude()))
                .compose(NetworkKt.mainCompose())
                .subscribe(new HTTPCallback<LocationFriendResponse>(response -> {
                    // Cleared before the body is checked, so a missing body or account list leaves
                    // an empty list and shows the toast.
                    users.clear();
                    if (response.body() != null && response.body().getAccounts() != null) {
                        users.addAll(response.body().getAccounts());
                    }
                    // A full refresh, since the whole list was replaced.
                    adapter.notifyDataSetChanged();
                    if (users.isEmpty()) {
                        ToastUtils.showTast("附近暂时没有人");
                    }
                    return null;
                }, e -> {
                    // On failure the list keeps its earlier users.
                    ToastUtils.showTast("获取附近的人失败：" + e.getMessage());
                    return null;
                }));
    }

    private class NearbyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // dp converted to pixels. For example, density 2 gives 24 px padding and an 88 px
            // avatar.
            int padding = (int) (12 * parent.getResources().getDisplayMetrics().density);
            int avatarSize = (int) (44 * parent.getResources().getDisplayMetrics().density);
            LinearLayout row = new LinearLayout(parent.getContext());
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(padding, padding, padding, padding);
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // The order matters: binding reads child 0 as the ImageView and child 1 as the
            // TextView.
            row.addView(new ImageView(parent.getContext()), new LinearLayout.LayoutParams(avatarSize, avatarSize));
            TextView text = new TextView(parent.getContext());
            text.setPadding(padding, 0, 0, 0);
            row.addView(text);
            // An empty anonymous subclass, because RecyclerView.ViewHolder is abstract.
            return new RecyclerView.ViewHolder(row) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            LocationFriendModel user = users.get(position);
            LinearLayout row = (LinearLayout) holder.itemView;
            // The text line below formats as nick, two spaces, distance to one decimal and "km".
            // For example, 2.345 becomes "2.3km", or "2,3km" in locales with a decimal comma.
            ImageUtils.INSTANCE.circle(user.getHeadImg(), (ImageView) row.getChildAt(0));
            ((TextView) row.getChildAt(1)).setText(String.format(Locale.getDefault(), "%s  %.1fkm", user.getNick(), user.getDistance()));
            // Set again on every bind because rows are reused. Each listener captures the user of
            // its current position.
            row.setOnClickListener(v -> MessageCenter.INSTANCE.createSession(requireActivity(), user.getId()));
        }

        @Override
        public int getItemCount() {
            // The count follows users, so every change to that list needs a notify call.
            return users.size();
        }
    }
}
