/*
 * Shows the user's avatar, nickname, phone and sex from the UserInfoBean singleton, and lets the
 * user change the avatar, nickname or sex. An avatar change runs the gallery picker or the camera,
 * then a crop step, then a multipart upload. The id returned by that upload is then sent to the
 * settings endpoint. A sex change sends the chosen index plus one to the same endpoint. Both edits
 * share the Constant.HTTP_SETTING callback, so flag records which one is pending, and
 * onSuccessHttp writes the new value into the singleton and the view only after the server reports
 * state 1. Nickname edits are handed to UpdateNameActivity.
 */
package com.obbero.keepcool.mine;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbero.KeepCoolProject.BaseActivity;
import com.obbero.KeepCoolProject.R;
import com.obbero.customview.RoundImageView;
import com.obbero.customview.SelectImageDialog;
import com.obbero.customview.TitleBar;
import com.obbero.http.AnsynHttpRequest;
import com.obbero.http.Constant;
import com.obbero.http.ParserFactory;
import com.obbero.keepcool.model.UploadPhotoBean;
import com.obbero.keepcool.model.UserInfoBean;
import com.obbero.utils.GsonUtil;
import com.obbero.utils.ImageUtils;
import com.obbero.utils.ToastUtil;
import com.obbero.utils.Utils;
import com.zennovio.TypePopupWindow;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Request;

/**
 * 个人信息
 */
public class UserInfoActivity extends BaseActivity implements View.OnClickListener, SelectImageDialog.ItemClickListener, TypePopupWindow.OnTypeSelectListener{
    /**
     * Camera photos go under Constant.SDCARD_PATH with this fixed name, so each capture overwrites
     * the one before.
     */
    private static final String IMAGE_FILE_NAME = "head_photo.jpg";
    /**
     * These request codes must stay distinct, because onActivityResult switches on them to tell
     * picker, camera, crop and nickname results apart.
     */
    private static final int REQUESTCODE_PICK = 0;// 相册选图标记
    private static final int REQUESTCODE_TAKE = 1;// 相机拍照标记
    /**
     * onActivityResult treats results under this code as the cropped image that gets uploaded.
     */
    private static final int REQUESTCODE_CUTTING = 2;// 图片裁切标记
    private static final int REQUESTCODE_NICKNAME = 3;

    private TitleBar titleBar;
    private RelativeLayout rl_photo,rl_nickname,rl_phone,rl_sex;
    private TextView tv_nickname,tv_phone,tv_sex;
    private RoundImageView iv_head;
    private SelectImageDialog imageDialog;
    private TypePopupWindow sexPop;
    private UploadPhotoBean uploadPhotoBean;
    /**
     * option is the index last chosen in the sex picker. flag is 1 while an avatar change is
     * pending and 2 while a sex change is; onSuccessHttp reads both to know what a settings
     * response confirmed.
     */
    private int option,flag;
    /**
     * Picker labels. Index 0 pairs with sex code "1" and index 1 with "2", the mapping used by
     * init, onTypeSelected and onSuccessHttp.
     */
    private ArrayList<String> list = new ArrayList<>();
    /**
     * takephoto replaces this with an equal path, and onActivityResult crops from this path rather
     * than from anything in the returned intent.
     */
    private File file = new File(Constant.SDCARD_PATH, IMAGE_FILE_NAME);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userinfo);
        // init must run after setContentView so findViewById finds the views, and before
        // setListener, which uses the views it assigns.
        init();
        setListener();
    }

    private void init() {
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        rl_photo = (RelativeLayout) findViewById(R.id.rl_photo);
        rl_nickname = (RelativeLayout) findViewById(R.id.rl_nickname);
        rl_phone = (RelativeLayout) findViewById(R.id.rl_phone);
        rl_sex = (RelativeLayout) findViewById(R.id.rl_sex);
        tv_nickname = (TextView) findViewById(R.id.tv_nickname);
        tv_phone = (TextView) findViewById(R.id.tv_phone);
        tv_sex = (TextView) findViewById(R.id.tv_sex);
        iv_head = (RoundImageView) findViewById(R.id.iv_head);
        list.add("男");
        list.add("女");
        // The starting values come from the UserInfoBean singleton, so the screen shows what the
        // app holds locally and makes no request here.
        ImageUtils.setHeadImage(UserInfoBean.getInstance().getImg(), iv_head);
        tv_nickname.setText(UserInfoBean.getInstance().getName());
        tv_phone.setText(UserInfoBean.getInstance().getPhone());
        String sex = UserInfoBean.getInstance().getSex();
        // Stored code "1" shows list[0] and "2" shows list[1]; any other code is shown exactly as
        // stored.
        tv_sex.setText("1".equals(sex) ? list.get(0) : "2".equals(sex) ? list.get(1) : sex);
    }

    private void setListener() {
        titleBar.setTopBarClickListener(this);
        rl_photo.setOnClickListener(this);
        rl_nickname.setOnClickListener(this);
        rl_phone.setOnClickListener(this);
        rl_sex.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rl_photo:
                // Marks the pending edit as the avatar, so onSuccessHttp later applies the
                // uploaded picture.
                flag = 1;
                // The dialog is built once and reused. Its item clicks come back to this activity
                // as album() or takephoto().
                if(imageDialog == null){
                    imageDialog = new SelectImageDialog(UserInfoActivity.this,R.style.ActionSheetDialogStyle);
                    imageDialog.setItemClickListener(UserInfoActivity.this);
                }
                imageDialog.show();
                break;
            case R.id.rl_nickname:
                // Passes the nickname currently shown. The result returns under
                // REQUESTCODE_NICKNAME.
                Intent intent = new Intent(UserInfoActivity.this,UpdateNameActivity.class);
                intent.putExtra("nickname",tv_nickname.getText().toString());
                startActivityForResult(intent,REQUESTCODE_NICKNAME);
                break;
            case R.id.rl_sex:
                // Marks the pending edit as sex; the value itself is sent later, from
                // onTypeSelected.
                flag = 2;
                // The popup is built once, so setSelectOptions(0) runs only on the first open.
                if(sexPop == null){
                    sexPop = new TypePopupWindow(UserInfoActivity.this);
                    sexPop.setPicker(list,false);
                    sexPop.setSelectOptions(0);
                    sexPop.setOntypeSelectListener(UserInfoActivity.this);
                }
                // rl_sex only supplies the window to attach to; the popup appears at the bottom of
                // the screen with no offset.
                sexPop.showAtLocation(rl_sex, Gravity.BOTTOM,0,0);
                break;
            default:
                break;
        }

    }

    @Override
    public void album() {
        // Gallery pick: the Uri of the chosen image comes back through data.getData() under
        // REQUESTCODE_PICK.
        Intent intent = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, REQUESTCODE_PICK);
    }

    @Override
    public void takephoto() {
            file = new File(Constant.SDCARD_PATH, IMAGE_FILE_NAME);
// 下面这句指定调用相机拍照后的照片存储的路径
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The camera writes to file. onActivityResult then starts the crop from this same
            // path, not from the result intent.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
            startActivityForResult(intent, REQUESTCODE_TAKE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 如果取消操作，则返回原来的界面
        if (resultCode == RESULT_CANCELED) {
            return;
        } else {
            // Every result other than RESULT_CANCELED reaches this switch, and only the nickname
            // case also checks for RESULT_OK.
            switch (requestCode) {
                case REQUESTCODE_PICK:
                    // When the picker returns no intent, data.getData() throws. The catch swallows
                    // the NullPointerException and no crop is started.
                    try {
                        Utils.startPhotoZoom(this,data.getData());
                    } catch (NullPointerException e) {
                        e.printStackTrace();// 用户点击取消操作
                    }
                    break;
                case REQUESTCODE_TAKE:
                    // Crops the photo the camera wrote to file; data is not read here.
                    Utils.startPhotoZoom(this,Uri.fromFile(file));
                    break;
                case REQUESTCODE_CUTTING:
                    // A crop result without an intent is ignored and the avatar stays unchanged.
                    if (data != null) {
                        setPicToView(data);
                    }
                    break;
                case REQUESTCODE_NICKNAME:
                    if(resultCode == RESULT_OK){
                        // Reads the name from the singleton rather than from the returned intent,
                        // so the label shows whatever UserInfoBean holds once UpdateNameActivity
                        // has finished.
                        tv_nickname.setText(UserInfoBean.getInstance().getName());
                    }
                    break;
                default:
                    break;
            }
        }

    }



    /**
     * Takes the cropped bitmap from the "data" extra, saves it with ImageUtils.saveBitmap and
     * uploads the saved file. If there are no extras, nothing is saved or uploaded.
     */
    private void setPicToView(Intent picdata) {
        Bundle bundle = picdata.getExtras();
        if (bundle != null) {
            Bitmap photo = bundle.getParcelable("data");

            File file = ImageUtils.saveBitmap(this, photo);// 用户头像存到SDCARD中
            // 上传图片
            uploadFile(file);
        }
    }

    // 上传图片
    private void uploadFile(File file) {
        // Both callbacks dismiss this dialog before acting. A successful upload then opens a
        // second one in updateInfo for the settings request.
        showWaitDialog();
        // A multipart POST with one part named "file" and the filename "logo.jpg".
        OkHttpUtils.post()
                .addFile("file", "logo.jpg", file)
                .url("https://api.example/index.php?r=default/homepage/pictures")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Request request, Exception e) {
                        dismissWaitDialog();
                        ToastUtil.makeShortText(UserInfoActivity.this,"修改失败，请稍后再试");
                    }

                    @Override
                    public void onResponse(String response) {
                        dismissWaitDialog();
                        // The parsed response is kept in the field because onSuccessHttp later
                        // takes the picture address from it with getPic().
                        uploadPhotoBean = GsonUtil.GsonToBean(response, UploadPhotoBean.class);
                        // A failed parse or any state other than 1 counts as a failure. On success
                        // only the returned id is sent to the settings endpoint, under the key
                        // "img".
                        if(uploadPhotoBean != null && uploadPhotoBean.getState() == 1){
                            updateInfo("img",String.valueOf(uploadPhotoBean.getId()));
                        }else{
                            ToastUtil.makeShortText(UserInfoActivity.this,"修改失败，请稍后再试");
                        }
                    }
                });
    }

    @Override
    public void onTypeSelected(int options) {
        // Stored before the request so onSuccessHttp can show list.get(option) once the server
        // confirms.
        option = options;
        // Index 0 is sent as "1" and index 1 as "2", matching init's mapping.
        updateInfo("sex",String.valueOf(options+1));
    }

    /**
     * Sends uid, token and one changed key to the settings endpoint; the reply arrives in
     * onSuccessHttp tagged Constant.HTTP_SETTING. Without a network connection only a toast is
     * shown, and no wait dialog opens.
     */
    private void updateInfo(String params,String value){
        if(Utils.isNetworkConnected(this)){
            HashMap<String,String> map = new HashMap<>();
            map.put("uid",UserInfoBean.getInstance().getUid());
            map.put("token",UserInfoBean.getInstance().getToken());
            // Callers pass "img" or "sex". Passing "uid" or "token" as params would overwrite
            // those entries in the map.
            map.put(params,value);
            showWaitDialog();
            AnsynHttpRequest.requestGetOrPost(2, "https://api.example/index.php?r=default/center/seting",map,this,Constant.HTTP_SETTING);
        }else{
            ToastUtil.makeShortText(this,"请检查网络!");
        }
    }

    @Override
    public void onSuccessHttp(String responseInfo, int resultCode) {
        // Runs the base handling first; only the Constant.HTTP_SETTING response is handled here.
        super.onSuccessHttp(responseInfo, resultCode);
        if(resultCode == Constant.HTTP_SETTING){
            Bundle bundle = ParserFactory.parseBase(responseInfo);
            // State 1 applies the change locally. Any other state shows the server's message and
            // leaves the singleton and the views unchanged.
            int state = bundle.getInt("state");
            if(state == 1){
                // flag decides which change was confirmed. For 1, the uploaded picture address is
                // copied into UserInfoBean and the avatar view. For 2, option+1 is stored as the
                // sex code and its label shown; for example, option 1 stores "2" and shows
                // list.get(1).
                if(flag == 1){
                    UserInfoBean.getInstance().setImg(uploadPhotoBean.getPic());
                    //修改头像
                    ImageUtils.setHeadImage(uploadPhotoBean.getPic(), iv_head);
                }else if(flag ==2){
                    UserInfoBean.getInstance().setSex(String.valueOf(option+1));
                    tv_sex.setText(list.get(option));
                }
            }else{
                ToastUtil.makeShortText(this,bundle.getString("message"));
            }

        }
    }

}
