/*
 * Drives the personal-center tab. It shows a header card with the logged-in user's company and
 * street, rows that open other screens, and an avatar that can be replaced. On each resume it
 * checks the stored login. If there is none, it opens the login screen once; if the next resume
 * still finds no login, it sends the host back to tab 0. When logged in, it refreshes the avatar
 * from the account profile. A new avatar arrives as a what-1 message on mHandler, which onAttach
 * gives to MainActivity. The avatar is then uploaded and its returned id bound to the profile,
 * while the second handler shows progress dialogs and toasts.
 */
package com.garnero.dida.android.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garnero.dida.android.AboutUsActivity;
import com.garnero.dida.android.LoginActivity;
import com.garnero.dida.android.MainActivity;
import com.garnero.dida.android.OrderManagerActivity;
import com.garnero.dida.android.PerAddressActivity;
import com.garnero.dida.android.PerCollectActivity;
import com.garnero.dida.android.PerFeedbackActivity;
import com.garnero.dida.android.PerMsgActivity;
import com.garnero.dida.android.R;
import com.garnero.dida.android.SettingActivity;
import com.garnero.dida.android.application.KYApplication;
import com.garnero.dida.model.AvatarData;
import com.garnero.dida.model.LoginUserData;
import com.garnero.dida.model.ThumbBean;
import com.garnero.dida.ui.RoundImageView;
import com.garnero.dida.ui.popwin.AvatarPhotoPopWin;
import com.garnero.dida.utils.HttpUtils;
import com.garnero.dida.utils.JsonTools;
import com.garnero.dida.utils.KYConfig;
import com.garnero.dida.utils.SharedPreUtils;
import com.garnero.dida.utils.Urls;
import com.garnero.dida.utils.Utils;

import java.io.File;
import java.io.FileNotFoundException;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class PersonalHomeFragment extends BaseFragment {

    /**
     * Set in onAttach by a cast, so this fragment can only be hosted by MainActivity; any other
     * host throws ClassCastException there.
     */
    private MainActivity mActivity;
    private View mRootView;
    private RoundImageView avatarImage;
    private TextView name_tv;
    private TextView account_tv;
    private LinearLayout rl0;
    /**
     * Flips between the two no-login branches of onResume, so the login screen opens once before
     * the tab is abandoned.
     */
    private boolean isFromLogin;

    /**
     * Built in onCreateView from avatarImage and mActivity; mActivity is already set because
     * onAttach runs before onCreateView.
     */
    private AvatarPhotoPopWin popWin = null;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated tree is cached, so views, listeners and popWin are created only on the
        // first call; later calls reuse the same objects.
        if (mRootView == null) {
            Utils.log("LiveHomeFragment init");
            mRootView = inflater.inflate(R.layout.personal_fragment, container, false);
            avatarImage = (RoundImageView) mRootView.findViewById(R.id.avatar_img);
            name_tv = (TextView) mRootView.findViewById(R.id.name_tv);
            account_tv = (TextView) mRootView.findViewById(R.id.account_tv);
            rl0 = (LinearLayout) mRootView.findViewById(R.id.rl0);
            popWin = new AvatarPhotoPopWin(avatarImage, mActivity);
            initAction();
            initData();
        }
        // A cached view may still hang in the container it was returned to before; a view can have
        // only one parent, so it is detached first to avoid an IllegalStateException when it is
        // added again.
        ViewGroup parent = (ViewGroup) mRootView.getParent();
        if (parent != null) {
            parent.removeView(mRootView);
        }
        return mRootView;
    }

    private void initAction() {
        mRootView.findViewById(R.id.rl0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //暂无跳转动作
            }
        });
        mRootView.findViewById(R.id.rl1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //订单管理
                Intent intent = new Intent(getActivity(), OrderManagerActivity.class);
                startActivity(intent);
            }
        });
        mRootView.findViewById(R.id.rl2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //我的收货地址
                Intent intent = new Intent(getActivity(), PerAddressActivity.class);
                startActivity(intent);
            }
        });
        mRootView.findViewById(R.id.rl8).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //关于我们
                Intent intent = new Intent(getActivity(), AboutUsActivity.class);
                startActivity(intent);
            }
        });
        mRootView.findViewById(R.id.rl3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //拨打客服电话
                String self_phone = SharedPreUtils.getStrSharePre(KYApplication.getAppContext(), KYConfig.SHAREDPRE_FILENAME, "ky_server_phone");
                // ACTION_DIAL only opens the dialer with the number filled in and places no call,
                // so no call permission is needed.
                Intent intent = new Intent(Intent.ACTION_DIAL);//直接跳入拨号界面
                Uri data = Uri.parse("tel:" + self_phone);//与tel:后面不能加空格哦
                intent.setData(data);
                startActivity(intent);
            }
        });
        mRootView.findViewById(R.id.rl4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //意见反馈
                Intent intent = new Intent(getActivity(), PerFeedbackActivity.class);
                startActivity(intent);
            }
        });
        mRootView.findViewById(R.id.rl5).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //我的收藏
                Intent intent = new Intent(getActivity(), PerCollectActivity.class);
                startActivity(intent);
            }
        });
        mRootView.findViewById(R.id.rl6).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //消息
                Intent intent = new Intent(getActivity(), PerMsgActivity.class);
                startActivity(intent);
            }
        });
        mRootView.findViewById(R.id.rl7).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //设置
                Intent intent = new Intent(getActivity(), SettingActivity.class);
                startActivity(intent);
            }
        });
        avatarImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //头像点击
                if (!popWin.isShowing()) {
                    popWin.showAtBottom();
                }
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = (MainActivity) activity;
        // Hands this fragment's mHandler to the host, so that avatar messages reaching
        // MainActivity's handler are handled here.
        mActivity.setHandler(mHandler);
    }

    @Override
    public void onResume() {
        super.onResume();
        Utils.log("personal->" + Utils.getLogin4Sp(getActivity()));
        // Trace with no login: the first resume finds isFromLogin false, sets it true and opens
        // LoginActivity. Coming back still logged out, it finds true, resets it to false and calls
        // resetView(0). A logged-in resume clears the flag, so a later logout opens the login
        // screen again.
        if (Utils.getLogin4Sp(getActivity()) == null) {
            if (isFromLogin) {
                isFromLogin = false;
                mActivity.resetView(0);
            } else {
                isFromLogin = true;
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                startActivity(intent);
            }
        } else {
            isFromLogin = false;
            // The profile request is asynchronous; resetTopView fills the header now from cached
            // data and runs again in the request's success callback.
            getNetAccountInfo();
            //初始赋值
            resetTopView();
        }
    }

    /**
     * 卡片项数据
     */
    private void resetTopView() {
        try {
            LoginUserData.getInstance();
            // A null address or contact address throws a NullPointerException here; the catch
            // below handles it by hiding the card.
            String user_name = LoginUserData.getInstance().getAddress().getCompany();
            if (user_name == null) user_name = "";
            name_tv.setText(user_name);
            // A missing or empty company name hides the whole header card rather than showing a
            // blank line.
            if (user_name.equals("")) {
                rl0.setVisibility(View.GONE);
            } else {
                rl0.setVisibility(View.VISIBLE);
            }
            String nick_name = LoginUserData.getInstance().getAddress().getContactAddress().getStreet();
            if (nick_name == null) nick_name = "";
            account_tv.setText(nick_name);
        } catch (Exception e) {
            // Only the card is hidden here; account_tv keeps whatever text it had.
            rl0.setVisibility(View.GONE);
        }


    }

    private void initData() {

    }

    /**
     * Shared by the show and dismiss messages; each show replaces it, and a dismiss arriving while
     * it is still null throws and is caught.
     */
    public ProgressDialog progressDialog = null;

    /**
     * Created in a field initializer, so a no-argument Handler binds to the Looper of the thread
     * that builds the fragment.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Kept in a field because the runnable below and uploadAvatarFile both read it
                    // after this message is handled.
                    thumBean = (ThumbBean) msg.obj;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // The bitmap is applied through runOnUiThread, so the view is only
                            // touched on the UI thread.
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    avatarImage.setImageBitmap(thumBean.getBitmap());
                                }
                            });
                        }
                    }).start();
                    try {
                        // The upload starts immediately, without waiting for the preview to be
                        // drawn; a failure here is only printed.
                        uploadAvatarFile();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    /**
     * Message codes: 0 shows the success toast, DIALOG_SHOW and DIALOG_DISMISS open and close
     * progressDialog, and 88 shows the network error toast. Any other code is passed to the
     * default handling only.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    Toast.makeText(x.app(), "上传成功", Toast.LENGTH_SHORT).show();
                    break;
                case KYConfig.DIALOG_SHOW:
                    //显示进度框
                    if (getActivity() != null) {
                        // The fragment may already be detached when this message runs; without an
                        // activity, no dialog is shown. The last argument lets the user cancel it.
                        progressDialog = ProgressDialog.show(getActivity(), null, "上传中，请稍候...", false, true);
                    }
                    break;
                case KYConfig.DIALOG_DISMISS:
                    //关闭进度框
                    try {
                        progressDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 88:
                    //网络错误
                    Toast.makeText(x.app(), x.app().getString(R.string.net_error1), Toast.LENGTH_SHORT).show();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * 上传新头像
     *
     * @throws FileNotFoundException
     */
    private void uploadAvatarFile() throws FileNotFoundException {
        // The upload goes to the file host kept in the user data, not to the account profile URL.
        String url = LoginUserData.getInstance().getFileHost() + "/storage/file";
        handler.sendEmptyMessage(KYConfig.DIALOG_SHOW);
        final RequestParams params = new RequestParams(url);
        params.addParameter("marks", "merchant-avatar");
        // Sends the image file saved at the path the ThumbBean carries, tagged with the
        // merchant-avatar mark.
        params.addParameter("files", new File(thumBean.getImage_path()));
        HttpUtils.doPost(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                handler.sendEmptyMessage(KYConfig.DIALOG_DISMISS);
                Utils.log("上传头像 result->" + result);
                try {
                    JSONObject object = new JSONObject(result);
                    // A code of 0 means success; any other code, or a body that fails to parse,
                    // shows the network error toast.
                    if (object.optInt("code") == 0) {
                        // Saved in a field because bindAvatar's success callback later stores this
                        // object into the user data.
                        tempAvatar = JsonTools.gson.fromJson(object.getString("data"), AvatarData.class);
                        //上传成功将avatar_id绑定到用户数据中
                        bindAvatar(tempAvatar.getId());
                    } else {
                        handler.sendEmptyMessage(88);
                    }
                } catch (Exception e) {
                    handler.sendEmptyMessage(88);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A failed upload only closes the dialog and logs; unlike a failed bind, it shows
                // no toast.
                handler.sendEmptyMessage(KYConfig.DIALOG_DISMISS);
                Utils.log("上传头像 error->" + ex.getMessage());
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * 绑定到用户信息中
     *
     * @param _id 头像id
     */
    private void bindAvatar(String _id) {
        // Opens a second dialog, since the upload callback already dismissed the first; the field
        // then holds this new one.
        handler.sendEmptyMessage(KYConfig.DIALOG_SHOW);
        String url = Urls.getAccountProfileUrl();
        final RequestParams params = new RequestParams(url);
        params.addBodyParameter("avatar", _id);
        HttpUtils.doPost(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                handler.sendEmptyMessage(KYConfig.DIALOG_DISMISS);
                Utils.log("绑定头像 result->" + result);
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.optInt("code") == 0) {
                        // The singleton is changed, reinstalled and persisted, so the in-memory
                        // user and the stored copy carry the same avatar.
                        LoginUserData user = LoginUserData.getInstance();
                        user.setAvatar(tempAvatar);
                        LoginUserData.resetInstance(user);
                        SharedPreUtils.saveLoginUserData(x.app(), user);
                        handler.sendEmptyMessage(0);
                    } else {
                        handler.sendEmptyMessage(88);
                    }
                } catch (Exception e) {
                    handler.sendEmptyMessage(88);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                handler.sendEmptyMessage(KYConfig.DIALOG_DISMISS);
                Utils.log("绑定头像 error->" + ex.getMessage());
                handler.sendEmptyMessage(88);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * Holds the avatar returned by the upload between uploadAvatarFile and bindAvatar's success
     * callback.
     */
    public AvatarData tempAvatar;

    /**
     * 从服务器中获取信息
     * 重置数据信息
     */
    private void getNetAccountInfo() {
        String url = Urls.getAccountProfileUrl();
        RequestParams params = new RequestParams(url);
        HttpUtils.doGet(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // No dialog is shown for this request; the dismiss closes whatever progressDialog
                // holds, or throws and is caught when it is null.
                handler.sendEmptyMessage(KYConfig.DIALOG_DISMISS);
                Utils.log("获取用户信息 result->" + result);
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.optInt("code") == 0) {
                        //获取新对象
                        LoginUserData temp = JsonTools.gson.fromJson(object.getString("data"), LoginUserData.class);
                        //获取原来对象
                        LoginUserData user = LoginUserData.getInstance();
                        // Only the avatar is taken from the server profile; every other field of
                        // the cached user is kept as it was.
                        user.setAvatar(temp.getAvatar());
                        LoginUserData.resetInstance(user);
                        //将对象存入SharePreUtils中
                        SharedPreUtils.saveLoginUserData(x.app(), user);
                        try {
                            // Shows the default avatar while loading, crops the image to a circle
                            // and caches it under the app's picture directory.
                            ImageOptions imageOptions = new ImageOptions.Builder().setLoadingDrawableId(R.mipmap.default_avatar).setCircular(true).setParamsBuilder(new ImageOptions.ParamsBuilder() {
                                @Override
                                public RequestParams buildParams(RequestParams params, ImageOptions options) {
                                    // 指定缓存路径
                                    params.setCacheDirName(KYConfig.SDCARD_PIC_DIR_NAME);
                                    return params;
                                }
                            }).build();
                            // When the profile has no avatar, getUrl throws a NullPointerException
                            // and the default avatar is shown instead.
                            x.image().bind(avatarImage, LoginUserData.getInstance().getAvatar().getUrl(), imageOptions);
                        } catch (Exception e) {
                            avatarImage.setImageResource(R.mipmap.default_avatar);
                        }
                        // Runs the header refresh again after the user data has been replaced.
                        resetTopView();
                    }
                } catch (Exception e) {
                }
            }

            // A failed profile request only logs; the cached header filled in onResume stays.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                handler.sendEmptyMessage(KYConfig.DIALOG_DISMISS);
                Utils.log("查询客户信息 error->" + ex.getMessage());
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }


    /**
     * Filled by mHandler's what-1 message and read by the preview runnable and uploadAvatarFile.
     */
    private ThumbBean thumBean;
}
