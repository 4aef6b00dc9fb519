/*
 * Lets the user type a question and publish it. Empty or whitespace-only text is refused with a
 * prompt. On success the screen shows a toast, posts RefreshQA so the question list can reload,
 * and closes; on failure it shows the error and stays open.
 */
package com.solveno.im.ui.main;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.solveno.im.BaseResponseModel;
import com.solveno.im.R;
import com.solveno.im.addDanmaInfo;
import com.solveno.im.data.APIKt;
import com.solveno.im.data.HTTPCallback;
import com.solveno.im.data.NetworkKt;
import com.solveno.im.data.RefreshQA;
import com.solveno.im.ui.BaseActivity;
import com.solveno.im.utils.ToastUtils;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Response;

public class ReleaseQAActivity extends BaseActivity {
    private TextView release;
    private EditText edit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_release_qa);
        initViews();
    }

    private void initViews() {
        release = (TextView)findViewById(R.id.release);
        edit = (EditText)findViewById(R.id.edit);
        release.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The text is trimmed first, so spaces alone count as empty and no request is
                // sent.
                if (TextUtils.isEmpty(edit.getText().toString().trim())) {
                    ToastUtils.showTast("请输入您的问题");
                    return;
                }
                addQuestion(edit.getText().toString().trim());
            }
        });
    }

    private void addQuestion(String content) {
        APIKt.userService().addQuestion(new addDanmaInfo(content))
                .compose(NetworkKt.mainCompose())
                .subscribe(new HTTPCallback<>(new Function1<Response<BaseResponseModel>, Unit>() {
                    @Override
                    public Unit invoke(Response<BaseResponseModel> baseResponseModelResponse) {
                        ToastUtils.showTast("发布问题成功");
                        // Posted before finish. QAActivity receives it on the main thread and,
                        // with no remembered row, reloads its list from the first page.
                        EventBus.getDefault().post(new RefreshQA());
                        finish();
                        return null;
                    }
                }, new Function1<Throwable, Unit>() {
                    @Override
                    public Unit invoke(Throwable throwable) {
                        // The screen stays open with the text kept, so the user can publish again.
                        ToastUtils.showLongTast(throwable.getMessage());
                        return null;
                    }
                }));
    }

}
