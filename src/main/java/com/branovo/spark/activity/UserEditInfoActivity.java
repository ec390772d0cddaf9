/*
 * Loads the signed-in user's profile from the server and shows it. The user can then change the
 * avatar, nickname, signature, location, birthday, gender and a birthday-privacy switch. onCreate
 * starts two independent requests: one stores an upload token in mImgToken, and the other fetches
 * the user and fills the views through showUserInfo, which also seeds the current province and
 * city. Gender, location, privacy, birthday and avatar changes each send a "user/update/" request
 * whose "info" parameter carries the changed fields. Nickname and signature are edited in
 * UserEditInfoNextActivity, and only the returned text is shown here. The avatar flows from camera
 * or gallery to an external crop activity, then decode, upload and saveData; location and birthday
 * use bottom dialogs of wheels that report moves through onChanged.
 */
package com.branovo.spark.activity;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.google.gson.reflect.TypeToken;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.spark.http.AbStringHttpResponseListener;
import com.spark.util.AbDialogUtil;
import com.spark.util.AbSharedUtil;
import com.spark.util.AbToastUtil;
import com.spark.util.DateUtil;
import com.spark.view.kankanwheel.OnWheelChangedListener;
import com.spark.view.kankanwheel.WheelView;
import com.spark.view.kankanwheel.adapter.ArrayWheelAdapter;
import com.spark.view.sliding.AbSlidingButton;
import com.branovo.spark.R;
import com.branovo.spark.SparkApplication;
import com.branovo.spark.adapter.CropOptionAdapter;
import com.branovo.spark.listener.MyOnTouchListener;
import com.branovo.spark.model.CropOption;
import com.branovo.spark.model.ImageModel;
import com.branovo.spark.model.User;
import com.branovo.spark.util.JsonUtil;
import com.branovo.spark.util.SparkConstant;
import com.branovo.spark.util.SparkUtil;
import com.branovo.spark.util.VolleyUtil;
import com.branovo.spark.view.FilterImageView;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改用户信息
 **/
public class UserEditInfoActivity extends SparkBaseActivity implements View.OnClickListener, OnWheelChangedListener {

    /**
     * Request code and EDIT_FROM value used when opening UserEditInfoNextActivity for the
     * nickname; onActivityResult matches the code and shows the text found under EDIT_RESULT.
     * Every request code in this class goes through the same switch in onActivityResult, so these
     * must stay distinct from the photo codes 11, 22 and 33.
     */
    public static final int EDIT_NICK_REQUEST_CODE = 1;
    public static final String EDIT_NICK = "EDIT_NICK";
    /**
     * Same pairing as the nickname constants, for the signature editor; its result also resets the
     * signature label's alignment.
     */
    public static final int EDIT_SIGNATURE_REQUEST_CODE = 2;
    public static final String EDIT_SIGNATURE = "EDIT_SIGNATURE";
    /**
     * EDIT_FROM is the extra key that tells the next screen which field it edits; EDIT_RESULT is
     * the key under which that screen returns the edited text.
     */
    public static final String EDIT_FROM = "FROM";
    public static final String EDIT_RESULT = "RESULT";

    /**
     * Rows that open each editor; setListener routes their clicks to onClick and initView gives
     * them press styling.
     */
    private RelativeLayout rl_user_nick;
    private RelativeLayout rl_user_signature;
    private RelativeLayout rl_location;
    private RelativeLayout rl_birthday;
    private RelativeLayout rl_sex;
    /**
     * Value labels beside each row. showUserInfo fills them from the server, and each edit
     * overwrites its label locally before the matching request is sent or answered.
     */
    private TextView tv_nick_name, tv_signature, tv_location, tv_birthday, tv_sex;

    /**
     * Looked up with the same id as slider_btn in initView, so both fields refer to one switch;
     * the listener set here stores the state under the "hide_birthday" boolean preference.
     */
    private AbSlidingButton mSlidingButton;
    /**
     * Avatar view. Tapping it opens the photo source dialog, and it shows either the network image
     * loaded through mImageLoader or the freshly cropped bitmap.
     */
    private FilterImageView imageView2;

    /**
     * Set from the "user/base/" response in getUserInfo; it stays null until that reply arrives or
     * when it cannot be parsed.
     */
    private User mUser;// 存放本地用户信息

    /***** 滑动按钮 *****/
    private AbSlidingButton slider_btn;

    /***** p、c、a列表 *****/
    private WheelView mProvince;
    /**
     * Location wheels are looked up again each time makePopupWindow runs, because the dialog view
     * is inflated anew on every tap.
     */
    private WheelView mCitys;
    private WheelView mArea;

    /**
     * Province names in the same order as mPList, so a province wheel index is also an index into
     * mPList; initDatas builds it.
     */
    private String[] mProvinceDatas;
    /**
     * Maps a province name to its city names in asset order; if two provinces share a name, only
     * the last list is kept.
     */
    private Map<String, String[]> mCitisDatasMap = new HashMap<String, String[]>();
    /**
     * Read by onChanged when the area wheel moves, indexed by the wheel's new position under the
     * current city name.
     */
    private Map<String, String[]> mAreaDatasMap = new HashMap<String, String[]>();

    /**
     * Current location choice. showUserInfo seeds it from the profile, updateCities and
     * updateAreas change it as wheels move, and the confirm button in makePopupWindow sends it.
     */
    private String mCurrentProviceName;
    private String mCurrentCityName;
    private String mCurrentAreaName;

    /**
     * Province list parsed from the "local.txt" asset. It starts empty and is replaced on each
     * successful readFromAssets, so a failed read leaves the previous list in place.
     */
    private List<pGson> mPList = new ArrayList<pGson>();
    private GsonBean bean;
    public class GsonBean {
        List<Province> provincelist;
    }
    public class Province {
        public String name;
        public List<City> cityList;
    }
    public class City {
        String name;
        public List<String> areaList;
    }
    /**
     * Gson target for one province in the asset: its name, the id sent as "pid", and its cities.
     */
    public class pGson {
        public String name;
        public String id;
        public List<cGson> list;
    }
    /**
     * One city in the asset; its id is sent as "cid" when its name matches the chosen city.
     */
    public class cGson {
        public String id;
        public String name;
    }

    /**
     * Decoded crop result that is shown in the avatar; kept so finish can release it.
     */
    private Bitmap mPhoto = null;
    /**
     * Buttons of the photo source dialog, looked up inside cameraView by showImageView each time
     * the dialog opens.
     */
    private Button cameraButton, galleryButton, cancelButton;
    private View cameraView;
    /**
     * Activity request codes 11, 22 and 33 in decimal, for camera capture, crop and gallery pick;
     * onActivityResult tells them apart from the editor codes 1 and 2.
     */
    private static final int PICK_FROM_CAMERA = 0xB;
    private static final int CROP_FROM_CAMERA = 0x16;
    private static final int PICK_FROM_FILE = 0x21;

    /**
     * Target file for the camera shot and for the crop output, named from the millisecond clock.
     * On the camera path both use the same file, so the crop writes over the original shot.
     */
    private File mFile;
    /**
     * Image handed to the crop activity: the camera output file, or the picked gallery URI, which
     * is rewritten to a file URI on KitKat and later.
     */
    private Uri mImageCaptureUri;
    /**
     * Re-encoded copy of the cropped bitmap under IMAGE_FILE_PATH; this is the file uploadPhoto
     * sends.
     */
    private File mCurrentPhotoFile;// 要上传的头像文件
    /**
     * Volley image loader that showUserInfo passes to the avatar view.
     */
    private ImageLoader mImageLoader;
    /**
     * Filled asynchronously by initQiNiuToken and read only when uploadPhoto runs, so the upload
     * uses whatever value the field holds at that moment.
     */
    private String mImgToken;// 七牛上传图片的token

    /**
     * The three calls only start work: both requests answer later through callbacks. setListener
     * dereferences the view fields, so they must already be bound by initView before it runs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initQiNiuToken();
        getUserInfo();
        setListener();
    }

    /**
     * Only the base class state is written; fields such as mFile, mImageCaptureUri and the wheel
     * choices are not put into the bundle.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * 设置监听事件
     */
    private void setListener() {
        // The avatar and every row share this activity's onClick, which dispatches on the view id.
        imageView2.setOnClickListener(this);

        rl_user_nick.setOnClickListener(this);
        rl_user_signature.setOnClickListener(this);
        rl_location.setOnClickListener(this);
        rl_birthday.setOnClickListener(this);
        rl_sex.setOnClickListener(this);

        // Each toggle stores the flag locally under "IS_SHOW_BIR_KEY" (1 hidden, 0 shown), which
        // showUserInfo reads back to position the switch, and also sends it to the server. The
        // local value is written before the request, so it stays changed even when the request
        // fails.
        slider_btn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Map<String, Object> map = new HashMap<String, Object>();
                if (isChecked) {
                    map.put("isbirthdayprivacy", 1);// 是否隐藏生日（0不隐藏，1：为隐藏）
                    AbSharedUtil.putInt(UserEditInfoActivity.this, "IS_SHOW_BIR_KEY", 1);
                } else {
                    map.put("isbirthdayprivacy", 0);// 是否隐藏生日（0不隐藏，1：为隐藏）
                    AbSharedUtil.putInt(UserEditInfoActivity.this, "IS_SHOW_BIR_KEY", 0);
                }
                // The fields are serialized to a JSON string, and that string becomes the single
                // "info" parameter; checking the switch sends info = {"isbirthdayprivacy":1}. The
                // map is cleared and reused, so only "info" goes out.
                String infoJson = JsonUtil.toJson(map);
                map.clear();
                map.put("info", infoJson);

                SparkApplication.getInstance().httpRequest("user/update/", map,
                        new AbStringHttpResponseListener() {

                            @Override
                            public void onStart() {}

                            @Override
                            public void onFinish() {}

                            @Override
                            public void onFailure(int statusCode, String content, Throwable error) {
                                AbToastUtil.showToast(UserEditInfoActivity.this, content);
                            }

                            @Override
                            public void onSuccess(int statusCode, String content) {
                                // checkResponse returning null is treated as an unreadable reply.
                                // A readable reply whose "code" is not 1 shows a generic failure
                                // toast, and code 1 shows nothing.
                                try {
                                    String strResult = SparkUtil.checkResponse(content);
                                    if (strResult != null) {
                                        JSONObject jsonObject = new JSONObject(strResult);
                                        int code = jsonObject.getInt("code");
                                        if (code != 1) {
                                            AbToastUtil.showToast(UserEditInfoActivity.this,
                                                    "修改失败，稍后请重试！");
                                        }
                                    } else {
                                        AbToastUtil.showToast(UserEditInfoActivity.this,
                                                "数据解析失败,稍后请重试！");
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    AbToastUtil.showToast(UserEditInfoActivity.this, "数据解析失败,稍后请重试！");
                                }
                            }
                        });

            }
        });
    }

    @Override
    public void onClick(View v) {
        // intent serves the two editor rows; contentView holds the inflated location dialog.
        Intent intent = null;
        // 弹窗
        View contentView = null;
        switch (v.getId()) {
            // The dialog view is inflated before showImageView is called, because that method
            // finds its buttons inside cameraView.
            case R.id.imageView2:
                cameraView = mInflater.inflate(R.layout.image_dialog, null);
                showImageView();
                AbDialogUtil.showDialog(cameraView, Gravity.BOTTOM);
                break;
            // Nickname and signature rows open the same editor activity, which learns the field
            // from the EDIT_FROM extra; the new text comes back in onActivityResult under the
            // matching request code.
            case R.id.rl_user_nick:
                intent = new Intent(UserEditInfoActivity.this, UserEditInfoNextActivity.class);
                intent.putExtra(EDIT_FROM, EDIT_NICK);
                startActivityForResult(intent, EDIT_NICK_REQUEST_CODE);
                break;
            case R.id.rl_user_signature:
                intent = new Intent(UserEditInfoActivity.this, UserEditInfoNextActivity.class);
                intent.putExtra(EDIT_FROM, EDIT_SIGNATURE);
                startActivityForResult(intent, EDIT_SIGNATURE_REQUEST_CODE);
                break;
            // A new citys layout is inflated on every tap, so makePopupWindow reads the asset
            // again and rebuilds all three wheels each time.
            case R.id.rl_location: // 位置
                contentView = LayoutInflater.from(this).inflate(R.layout.citys, null);
                makePopupWindow(contentView);
                AbDialogUtil.showDialog(contentView, Gravity.BOTTOM);
                break;
            case R.id.rl_birthday: // 出生日期
                // The birthday dialog is built from a fresh layout each time; showBirthDayView
                // fills its wheels before it is shown.
                View birView = LayoutInflater.from(this).inflate(R.layout.birthdays, null);

                showBirthDayView(birView);
                AbDialogUtil.showDialog(birView, Gravity.BOTTOM);
                break;
            case R.id.rl_sex: // 性别
                // 当前性别选中项
                int type = 0; // 0 for man, 1 for woman
                // type is the preselected row of the gender dialog: a stored sex of 2 maps to row
                // 1, and any other value maps to row 0.
                if (SparkApplication.getInstance().getLoginUser(this).sex == 2) {
                    type = 1;
                }
                // 弹出选择性别框
                SparkUtil.showPickSexDialog(this, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Row index and server value differ by one: row 0 sends sex 1 (男) and row
                        // 1 sends sex 2 (女). The label and the cached login user change and are
                        // saved before the request, so a failed request still leaves them changed
                        // locally. A which other than 0 or 1 leaves the map empty, so info is
                        // "{}".
                        Map<String, Object> map = new HashMap<String, Object>();
                        // 性别选择， 0为男 1为女
                        if (which == 0) {
                            tv_sex.setText("男");
                            map.put("sex", 1);// 性别
                            SparkApplication.getInstance().getLoginUser(UserEditInfoActivity.this).sex = 1;
                        } else if (which == 1) {
                            tv_sex.setText("女");
                            map.put("sex", 2);// 性别
                            SparkApplication.getInstance().getLoginUser(UserEditInfoActivity.this).sex = 2;
                        }
                        SparkApplication.getInstance().saveLoginUser(UserEditInfoActivity.this);
                        String infoJson = JsonUtil.toJson(map);
                        map.clear();
                        map.put("info", infoJson);

                        SparkApplication.getInstance().httpRequest("user/update/", map,
                                new AbStringHttpResponseListener() {

                                    @Override
                                    public void onStart() {}

                                    @Override
                                    public void onFinish() {}

                                    @Override
                                    public void onFailure(int statusCode, String content, Throwable error) {
                                        AbToastUtil.showToast(UserEditInfoActivity.this, content);
                                    }

                                    @Override
                                    public void onSuccess(int statusCode, String content) {
                                        try {
                                            String strResult = SparkUtil.checkResponse(content);
                                            if (strResult != null) {
                                                JSONObject jsonObject = new JSONObject(strResult);
                                                int code = jsonObject.getInt("code");
                                                if (code != 1) {
                                                    AbToastUtil.showToast(UserEditInfoActivity.this,
                                                            "修改失败，稍后请重试！");
                                                }
                                            } else {
                                                AbToastUtil.showToast(UserEditInfoActivity.this,
                                                        "数据解析失败,稍后请重试！");
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            AbToastUtil.showToast(UserEditInfoActivity.this,
                                                    "数据解析失败,稍后请重试！");
                                        }
                                    }
                                });
                        // 关闭对话框
                        dialog.dismiss();
                    }
                }, type);

                break;
            // These ids belong to buttons in the photo dialog, which showImageView points back at
            // this same onClick.
            case R.id.bt_phone_reg: // 拍照按钮
                takePhoto();
                break;
            case R.id.bt_mailbox_reg:// 图库按钮
                takeGallery();
                break;
            case R.id.bt_cancel:// 取消按钮
                // Cancel only closes the photo dialog; mFile and mImageCaptureUri keep their
                // previous values.
                AbDialogUtil.removeDialog(this);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored for every request code. result holds the
        // EDIT_RESULT text for the editor codes and stays "" when the extra is absent.
        if (resultCode == RESULT_OK) {
            String result = "";
            if (data != null) {
                try {
                    if (data.hasExtra(EDIT_RESULT)) {
                        result = data.getStringExtra(EDIT_RESULT);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            switch (requestCode) {
                // The camera wrote into mFile, whose URI is already in mImageCaptureUri, so
                // cropping can start at once.
                case PICK_FROM_CAMERA:
                    doCrop();
                    break;
                case PICK_FROM_FILE:
                    mImageCaptureUri = data.getData();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        String path = SparkUtil.getPath(UserEditInfoActivity.this, mImageCaptureUri);
                        mImageCaptureUri = Uri.parse("file://" + path);
                    }
                    doCrop();
                    break;
                case CROP_FROM_CAMERA:
                    // The crop wrote into mFile. RGB_565 uses two bytes per pixel instead of four,
                    // so a 640 by 640 crop decodes to 819,200 bytes rather than 1,638,400. The
                    // bitmap is shown at once and a re-encoded copy is what gets uploaded; a null
                    // decode skips both steps.
                    AbDialogUtil.removeDialog(this);
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inPreferredConfig = Bitmap.Config.RGB_565;
                    options.inPurgeable = true;
                    options.inInputShareable = true;
                    mPhoto = BitmapFactory.decodeFile(mFile.getAbsolutePath(), options);
                    if (mPhoto != null) {
                        imageView2.setImageBitmap(mPhoto);
                        mCurrentPhotoFile = SparkUtil.saveBitmapToFile(mPhoto,
                                SparkConstant.IMAGE_FILE_PATH, "" + System.currentTimeMillis()
                                        + ".jpg");
                        uploadPhoto();
                    }
                    break;
                case EDIT_NICK_REQUEST_CODE:
                    // The nickname label shows the returned text; it is "" when the editor
                    // returned no EDIT_RESULT extra.
                    tv_nick_name.setText(result);
                    break;
                case EDIT_SIGNATURE_REQUEST_CODE:
                    tv_signature.setText(result);
                    // 设置个性签名文本显示方向
                    tv_signature.post(new Runnable() {

                        @Override
                        public void run() {
                            if (tv_signature.getLineCount() > 1) {// 多行
                                tv_signature.setGravity(Gravity.LEFT);
                            } else {
                                tv_signature.setGravity(Gravity.RIGHT);
                            }
                        }
                    });
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Frees the avatar bitmap and the image cache once the screen is closing. The avatar view
        // lets go of the bitmap first, as the closing window may still draw it.
        if (mPhoto != null) {
            imageView2.setImageDrawable(null);
            mPhoto.recycle();
        }
        SparkUtil.clearImageCache(this, false);
    }

    /**
     * 上传头像到七牛云
     */
    private void uploadPhoto() {
        // A null file means saveBitmapToFile produced nothing, so the user gets a toast and no
        // upload starts.
        if (mCurrentPhotoFile == null) {
            AbToastUtil.showToast(this, "未找到头像文件");
        } else {
            // The file is sent with no key of its own and with the token from initQiNiuToken; the
            // completion handler runs once the upload ends.
            UploadManager uploadManager = SparkUtil.newUploadManager();
            uploadManager.put(mCurrentPhotoFile, null, mImgToken, new UpCompletionHandler() {

                @Override
                public void complete(String key, ResponseInfo info, JSONObject response) {
                    // Only status 200 counts as success. The upload reply's fields are renamed for
                    // the server: "key" goes out as "url", "mimeType" as "mime", "fsize" as
                    // "size", and "w" and "h" as "width" and "height", all as strings. A missing
                    // field throws JSONException, which is only logged, so nothing is saved.
                    if (info.statusCode == 200) {
                        try {
                            Map<String, Object> map = new HashMap<String, Object>();
                            map.put("hash", response.getString("hash"));
                            map.put("url", response.getString("key"));
                            map.put("mime", response.getString("mimeType"));
                            map.put("size", response.getString("fsize"));
                            map.put("width", response.getString("w"));
                            map.put("height", response.getString("h"));

                            // The image map is nested under "logo", and saveData nests that again
                            // under "info", so the request carries info = {"logo": {...}}.
                            Map<String, Object> logoMap = new HashMap<String, Object>();
                            logoMap.put("logo", map);

                            saveData(logoMap);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    } else {
                        AbToastUtil.showToast(UserEditInfoActivity.this, "上传头像失败，错误码："
                                + info.statusCode);
                    }

                }
            }, null);
        }
    }

    /**
     * 显示头像选项
     */
    private void showImageView() {
        // The buttons are looked up in the view just inflated by onClick. Text and listeners are
        // reapplied each time, since every opening creates new views.
        cameraButton = (Button) cameraView.findViewById(R.id.bt_phone_reg);
        galleryButton = (Button) cameraView.findViewById(R.id.bt_mailbox_reg);
        cancelButton = (Button) cameraView.findViewById(R.id.bt_cancel);

        cameraButton.setText("拍照");
        galleryButton.setText("相册");
        cameraButton.setOnClickListener(this);
        galleryButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        cancelButton.setOnTouchListener(new View.OnTouchListener() {

            @SuppressWarnings("deprecation")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves the touch unconsumed, so the cancel button still receives
                // its click after the pressed colour shows on ACTION_DOWN and the border returns
                // on ACTION_UP.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        v.setBackgroundColor(getResources().getColor(R.color.line));
                        break;
                    case MotionEvent.ACTION_UP:
                        v.setBackgroundResource(R.drawable.bg_border);
                        break;
                }
                return false;
            }
        });
    }

    /**
     * 拍照
     */
    private void takePhoto() {
        // creatImageCache makes sure the folder exists before the camera is told to write into it.
        // EXTRA_OUTPUT makes the camera save its shot to mFile, and the same URI becomes the crop
        // input in doCrop.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // 先检查程序图片文件夹的存在
        SparkUtil.creatImageCache();
        mFile = new File(SparkConstant.IMAGE_FILE_PATH, System.currentTimeMillis()
                + ".jpg");
        // 将拍照预存URI转换为新建的文件
        mImageCaptureUri = Uri.fromFile(mFile);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
        startActivityForResult(intent, PICK_FROM_CAMERA);
    }

    /**
     * 相册图库
     */
    private void takeGallery() {
        // The chooser starts before mFile is assigned. Its result only arrives in a later
        // callback, after these lines have run, so mFile already names the crop target by then.
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "选择图片文件"), PICK_FROM_FILE);
        // 新建裁剪结果的预存文件
        SparkUtil.creatImageCache();
        mFile = new File(SparkConstant.IMAGE_FILE_PATH, System.currentTimeMillis()
                + ".jpg");
    }

    /**
     * 拍照完成后, 调用系统图片裁剪程序，进行裁剪。裁剪的程序不是该应用可控的
     */
    private void doCrop() {
        // The crop is done by whatever installed activities answer this action string, so the
        // package manager is asked to list them before anything is launched.
        final ArrayList<CropOption> cropOptions = new ArrayList<CropOption>();
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setType("image/*");
        // 列出所有能处理ACTION_CROP的Activity
        List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent, 0);

        int size = list.size();
        // With no handler, a toast is shown and the picked or shot image is left uncropped and
        // unused.
        if (size == 0) {
            Toast.makeText(UserEditInfoActivity.this, "无法找到裁切图片的工具", Toast.LENGTH_SHORT).show();
            return;
        } else {
            // The extras ask for a square 640 by 640 output at aspect 1:1, scaled up if needed.
            // EXTRA_OUTPUT points the crop at mFile, which is the file the CROP_FROM_CAMERA branch
            // decodes.
            intent.setData(mImageCaptureUri);
            intent.putExtra("crop", "true");
            intent.putExtra("outputX", 640);
            intent.putExtra("outputY", 640);
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("scale", true);
            intent.putExtra("scaleUpIfNeeded", true);
            // 重置用于输出的文件
            try {
                Uri uri = Uri.fromFile(mFile);
                intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, uri);
            } catch (Exception e) {}
            // 判断可用裁剪程序的数目
            if (size == 1) {
                // With exactly one handler it is launched directly by explicit component, using a
                // copy so the shared intent stays unchanged.
                Intent i = new Intent(intent);
                ResolveInfo res = list.get(0);
                i.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
                startActivityForResult(i, CROP_FROM_CAMERA);
            } else {
                // 列出所有裁剪程序供选择
                for (ResolveInfo res : list) {
                    // Each handler gets its own intent copy carrying its component, plus its label
                    // and icon for the chooser list.
                    final CropOption co = new CropOption();
                    co.title = getPackageManager().getApplicationLabel(res.activityInfo.applicationInfo);
                    co.icon = getPackageManager().getApplicationIcon(res.activityInfo.applicationInfo);
                    co.appIntent = new Intent(intent);
                    co.appIntent.setComponent(new ComponentName(res.activityInfo.packageName,
                            res.activityInfo.name));
                    cropOptions.add(co);
                }
                // 选择裁切工具弹出窗口
                CropOptionAdapter adapter = new CropOptionAdapter(UserEditInfoActivity.this,
                        cropOptions);
                AlertDialog.Builder builder = new AlertDialog.Builder(UserEditInfoActivity.this);
                builder.setTitle("选择图片裁剪工具");
                builder.setAdapter(adapter, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        // item is the row index, and it matches the cropOptions order because the
                        // adapter is built from that list.
                        startActivityForResult(cropOptions.get(item).appIntent, CROP_FROM_CAMERA);
                    }
                });
                // 取消对话框触发关闭监听函数
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Cancelling the tool choice deletes the file the crop would have
                        // written (a camera shot is that file; a picked image is kept) and clears
                        // the URI.
                        if (mImageCaptureUri != null) {
                            mFile.delete();
                            mImageCaptureUri = null;
                        }
                    }
                });
                // The dialog is shown without waiting; the crop result arrives later in
                // onActivityResult under CROP_FROM_CAMERA.
                AlertDialog alert = builder.create();
                alert.show();
            }
        }
    }

    private void readFromAssets() {
        // Reads "local.txt", takes its "array" member and parses it into pGson objects. Any
        // failure, such as a missing asset or bad JSON, is printed, and mPList keeps its previous
        // value.
        String result = "";
        try {
            InputStream is = getAssets().open("local.txt");
            result = readText(is);
            is.close();

            JSONObject jsonObject = new JSONObject(result);
            JSONArray jsonArray = jsonObject.getJSONArray("array");

            mPList = JsonUtil.fromJson(jsonArray.toString(), new TypeToken<List<pGson>>() {});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 读取本地json文件
     * 
     * @param is
     * @return
     * @throws Exception
     */
    private String readText(InputStream is) throws Exception {
        // Lines are joined with no separator and then every space is removed, not only the outer
        // ones. For example, the lines {"name": "A B", and "id": "7"} become
        // {"name":"AB","id":"7"}. Bytes are decoded with the platform default charset, and closing
        // the buffered reader also closes the wrapped stream.
        InputStreamReader reader = new InputStreamReader(is);
        BufferedReader bufferedReader = new BufferedReader(reader);
        StringBuffer buffer = new StringBuffer("");
        String str;
        while ((str = bufferedReader.readLine()) != null) {
            buffer.append(str);
        }
        bufferedReader.close();
        reader.close();
        return buffer.toString().replace(" ", "").trim();
    }

    /**
     * 创建地区选择框
     * 
     * @param contentView
     */
    private void makePopupWindow(View contentView) {
        // Reads the asset again so mPList is fresh, wires the two buttons, styles and fills the
        // wheels, then positions them from mCurrentProviceName and mCurrentCityName.
        readFromAssets();
        TextView cancel_btn = (TextView) contentView.findViewById(R.id.cancelBtn);
        TextView sure_btn = (TextView) contentView.findViewById(R.id.sureChoose);
        cancel_btn.setClickable(true);
        cancel_btn.setFocusable(true);
        sure_btn.setClickable(true);
        sure_btn.setFocusable(true);

        mProvince = (WheelView) contentView.findViewById(R.id.id_province);
        mCitys = (WheelView) contentView.findViewById(R.id.id_city);
        mArea = (WheelView) contentView.findViewById(R.id.id_area);

        cancel_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                AbDialogUtil.removeDialog(view.getContext());
            }
        });
        sure_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The label is set before the request is sent. The confirm button sends the chosen
                // province and city names plus their ids from mPList; a name that matches nothing
                // leaves "pid" or "cid" out of the map.
                tv_location.setText(mCurrentProviceName + " " + mCurrentCityName);
                Map<String, Object> map = new HashMap<String, Object>();

                map.put("province", mCurrentProviceName);// 省
                map.put("city", mCurrentCityName);// 市
                // pid comes from the province whose name equals the chosen one; cid comes from the
                // first city with the chosen name inside each province's list.
                for (int i = 0; i < mPList.size(); i++) {
                    pGson tempPro = mPList.get(i);
                    if (mCurrentProviceName.equals(tempPro.name)) {
                        map.put("pid", tempPro.id);
                    }
                    for (int j = 0; j < tempPro.list.size(); j++) {
                        if (mCurrentCityName.equals(tempPro.list.get(j).name)) {
                            map.put("cid", tempPro.list.get(j).id);
                            break;
                        }
                    }
                }

                // Same pattern as the other updates: the fields become a JSON string under the
                // single "info" parameter.
                String infoJson = JsonUtil.toJson(map);
                map.clear();
                map.put("info", infoJson);

                SparkApplication.getInstance().httpRequest("user/update/", map,
                        new AbStringHttpResponseListener() {

                            @Override
                            public void onStart() {}

                            @Override
                            public void onFinish() {}

                            @Override
                            public void onFailure(int statusCode, String content, Throwable error) {
                                AbToastUtil.showToast(UserEditInfoActivity.this, content);
                            }

                            @Override
                            public void onSuccess(int statusCode, String content) {
                                try {
                                    String strResult = SparkUtil.checkResponse(content);
                                    if (strResult != null) {
                                        JSONObject jsonObject = new JSONObject(strResult);
                                        int code = jsonObject.getInt("code");
                                        if (code != 1) {
                                            AbToastUtil.showToast(UserEditInfoActivity.this,
                                                    "修改失败，稍后请重试！");
                                        }
                                    } else {
                                        AbToastUtil.showToast(UserEditInfoActivity.this,
                                                "数据解析失败,稍后请重试！");
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    AbToastUtil.showToast(UserEditInfoActivity.this, "数据解析失败,稍后请重试！");
                                }
                            }
                        });

                // The dialog closes right after the request is sent, without waiting for the
                // reply.
                AbDialogUtil.removeDialog(view.getContext());
            }
        });

        mProvince.setWheelBackground(R.drawable.wheel_backgroud);
        mProvince.setWheelForeground(R.drawable.wheel_value);
        mCitys.setWheelBackground(R.drawable.wheel_backgroud);
        mCitys.setWheelForeground(R.drawable.wheel_value);
        mArea.setWheelBackground(R.drawable.wheel_backgroud);
        mArea.setWheelForeground(R.drawable.wheel_value);

        // initDatas must run before the province adapter is set, because it builds mProvinceDatas
        // from mPList.
        initDatas();
        // Cyclic wheels wrap around, so scrolling past the last row reaches the first.
        mProvince.setCyclic(true);
        mCitys.setCyclic(true);
        mArea.setCyclic(true);

        mProvince.setViewAdapter(new ArrayWheelAdapter<String>(this, mProvinceDatas));
        mProvince.addChangingListener(this);
        mCitys.addChangingListener(this);
        mArea.addChangingListener(this);

        mProvince.setVisibleItems(5);
        mCitys.setVisibleItems(5);
        mArea.setVisibleItems(5);

        // currentCity is kept in a local variable because updateCities overwrites mCurrentCityName
        // with the first city of the province.
        String currentCity = mCurrentCityName;
        // 用户已有省份信息时选中该省份
        if (mCurrentProviceName != null) {
            // The province is found by exact name match; with no match the wheel stays on its
            // current item.
            for (int i = 0; i < mProvinceDatas.length; i++) {// 遍历所有省份
                if (mCurrentProviceName.equals(mProvinceDatas[i])) {
                    mProvince.setCurrentItem(i);
                    break;
                }
            }
        }

        // 北京市：先刷新市列表，再选中当前市
        if (mCurrentProviceName != null && "北京市".equals(mCurrentProviceName)) {
            // For 北京市 the city wheel is first refilled from the chosen province, then moved to the
            // saved city, and the method returns early.
            updateCities();
            String[] citys = mCitisDatasMap.get(mCurrentProviceName);
            for (int j = 0; j < citys.length; j++) {
                if (currentCity.equals(citys[j])) {
                    mCitys.setCurrentItem(j);
                    break;
                }
            }
            return;
        }
        // For other provinces, when both a saved city and its province's list are known, only the
        // city wheel's position is set. Otherwise updateCities fills the wheel from the current
        // province index with its first city selected.
        if (currentCity != null) {
            String[] citys = mCitisDatasMap.get(mCurrentProviceName);
            if (citys != null) {
                for (int k = 0; k < citys.length; k++) {
                    if (currentCity.equals(citys[k])) {
                        mCitys.setCurrentItem(k);
                        break;
                    }
                }
            } else {
                updateCities();
            }
        } else {
            updateCities();
        }

    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        // One callback serves both dialogs, and the wheel reference tells which wheel moved. A
        // province change refills the cities, a city change records its name, and a year or month
        // change rebuilds the day list so its length fits. Values are strings taken from the
        // arrays, so month index 1 gives "2".
        if (wheel == mProvince) {
            updateCities();
        } else if (wheel == mCitys) {
            updateAreas();
        } else if (wheel == mArea) {
            mCurrentAreaName = mAreaDatasMap.get(mCurrentCityName)[newValue];
        }
        // 出生年月
        else if (wheel == mYearWheel) {
            int pCurrent = mYearWheel.getCurrentItem();
            mYear = mYears[pCurrent];
            updateDays();
        } else if (wheel == mMonthWheel) {
            int pCurrent = mMonthWheel.getCurrentItem();
            mMonth = mMonths[pCurrent];
            updateDays();
        } else if (wheel == mDayWheel) {
            int pCurrent = mDayWheel.getCurrentItem();
            mDay = mDays[pCurrent];
        }
    }

    /**
     * 初始化省、市数据
     */
    private void initDatas() {
        // A province at position 0 with name "P" and cities "C1" and "C2" yields mProvinceDatas[0]
        // = "P" and maps "P" to ["C1","C2"]. The array is rebuilt on each call, while the map
        // keeps earlier entries unless a name overwrites them.
        mProvinceDatas = new String[mPList.size()];
        for (int i = 0; i < mPList.size(); i++) {
            // 遍历所有省的数据
            String province = mPList.get(i).name;
            mProvinceDatas[i] = province;
            String[] cityNames = new String[mPList.get(i).list.size()];
            for (int j = 0; j < mPList.get(i).list.size(); j++) {
                // 遍历省下面的所有市的数据
                String city = mPList.get(i).list.get(j).name;
                cityNames[j] = city;
            }
            // 省下的市数组存入mCitisDatasMap，以省为Key
            mCitisDatasMap.put(province, cityNames);
        }
    }

    /**
     * 根据当前的省，更新市WheelView的信息
     */
    private void updateCities() {
        // Reads the province from the wheel index into mProvinceDatas. It resets the city wheel to
        // its first row and sets mCurrentCityName to that city, so changing province always drops
        // the previous city. A null city list gives the adapter one blank row.
        int pCurrent = mProvince.getCurrentItem();
        mCurrentProviceName = mProvinceDatas[pCurrent];
        String[] cities = mCitisDatasMap.get(mCurrentProviceName);
        if (cities == null) {
            cities = new String[] { "" };
        }
        mCitys.setViewAdapter(new ArrayWheelAdapter<String>(this, cities));
        mCitys.setCurrentItem(0);
        mCurrentCityName = mCitisDatasMap.get(mCurrentProviceName)[0];
    }

    /**
     * 根据当前选中的市，更新当前市名
     */
    private void updateAreas() {
        // Looks up the list by the current province name and indexes it by the city wheel
        // position, so mCurrentProviceName must match the list that the city wheel shows.
        int pCurrent = mCitys.getCurrentItem();
        mCurrentCityName = mCitisDatasMap.get(mCurrentProviceName)[pCurrent];
    }

    private void saveData(Map<String, Object> mapData) {
        // Used by the avatar and birthday edits. mapData goes into "info" as a map object, whereas
        // the other update calls in this class put a JSON string there; how it is encoded is left
        // to httpRequest.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("info", mapData);

        SparkApplication.getInstance().httpRequest("user/update/", map,
                new AbStringHttpResponseListener() {

                    @Override
                    public void onStart() {}

                    @Override
                    public void onFinish() {}

                    @Override
                    public void onFailure(int statusCode, String content, Throwable error) {
                        AbToastUtil.showToast(UserEditInfoActivity.this, R.string.request_failure);
                    }

                    @Override
                    public void onSuccess(int statusCode, String content) {
                        try {
                            String strResult = SparkUtil.checkResponse(content);
                            if (strResult != null) {
                                JSONObject jsonObject = new JSONObject(strResult);
                                int code = jsonObject.getInt("code");
                                if (code == 1) {
                                    // getJSONObject throws JSONException when "body" or "image" is
                                    // missing; the catch only logs, so in that case neither the
                                    // cached user copy nor the refresh takes place.
                                    JSONObject imageJson = jsonObject.getJSONObject("body").getJSONObject("image");
                                    ImageModel image = JsonUtil.fromJson(imageJson.toString(),
                                            ImageModel.class);
                                    // Only a non-empty url updates the cached login user. The
                                    // ImageModel is created if the user has none, then url, width,
                                    // height and mimetype are copied and saved.
                                    if (image != null && image.url != null && !"".equals(image.url)) {
                                        if (SparkApplication.getInstance().getLoginUser(
                                                UserEditInfoActivity.this).image == null) {
                                            SparkApplication.getInstance().getLoginUser(
                                                    UserEditInfoActivity.this).image =
                                                    new ImageModel();
                                        }
                                        SparkApplication.getInstance().getLoginUser(
                                                UserEditInfoActivity.this).image.url = image.url;
                                        SparkApplication.getInstance().getLoginUser(
                                                UserEditInfoActivity.this).image.width = image.width;
                                        SparkApplication.getInstance().getLoginUser(
                                                UserEditInfoActivity.this).image.height = image.height;
                                        SparkApplication.getInstance().getLoginUser(
                                                UserEditInfoActivity.this).image.mimetype = image.mimetype;

                                        SparkApplication.getInstance().saveLoginUser(UserEditInfoActivity.this);
                                    }
                                    // Runs for every code 1 reply that reaches this point, whether
                                    // or not it carried a usable url.
                                    HomeActivity.refresh(4);
                                } else {
                                    SparkApplication.getInstance().checkCode(code);
                                }
                            } else {
                                AbToastUtil.showToast(UserEditInfoActivity.this,
                                        R.string.request_failure);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });
    }

    private void initQiNiuToken() {
        // An empty parameter map is sent. On code 1 the token is read from body.token.image into
        // mImgToken; codes 0 and -1 show a failure toast, while other codes and unreadable replies
        // are silent and leave mImgToken as it was.
        Map<String, Object> map = new HashMap<String, Object>();

        SparkApplication.getInstance().httpRequest("home/qiniutoken/", map,
                new AbStringHttpResponseListener() {

                    @Override
                    public void onStart() {}

                    @Override
                    public void onFinish() {}

                    @Override
                    public void onFailure(int statusCode, String content, Throwable error) {
                        AbToastUtil.showToast(UserEditInfoActivity.this, R.string.request_failure);
                    }

                    @Override
                    public void onSuccess(int statusCode, String content) {
                        try {
                            String strResult = SparkUtil.checkResponse(content);
                            if (strResult != null) {
                                JSONObject jsonObject = new JSONObject(strResult);
                                int code = jsonObject.getInt("code");
                                if (code == 1) {
                                    JSONObject tokenJson = jsonObject.getJSONObject("body").getJSONObject("token");
                                    mImgToken = tokenJson.getString("image");
                                } else if (code == 0 || code == -1) {
                                    AbToastUtil.showToast(UserEditInfoActivity.this,
                                            R.string.request_failure);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

    }

    /**
     * 获取用户基本信息
     */
    private void getUserInfo() {
        Map<String, Object> map = new HashMap<String, Object>();

        // checkLoginUser runs before the cached login user's id is read for the "userid"
        // parameter.
        SparkUtil.checkLoginUser(this);
        map.put("userid", SparkApplication.getInstance().getLoginUser(this).id);

        SparkApplication.getInstance().httpRequest("user/base/", map,
                new AbStringHttpResponseListener() {

                    @Override
                    public void onStart() {}

                    @Override
                    public void onFinish() {}

                    @Override
                    public void onFailure(int statusCode, String content, Throwable error) {
                        AbToastUtil.showToast(UserEditInfoActivity.this, content);
                    }

                    @Override
                    public void onSuccess(int statusCode, String content) {
                        try {
                            String strResult = SparkUtil.checkResponse(content);
                            if (strResult != null) {
                                JSONObject jsonResult = new JSONObject(strResult);

                                int code = jsonResult.getInt("code");
                                // Code 1 parses body.user into mUser and shows it; other codes go
                                // to checkCode, and an unreadable reply or a JSON error shows a
                                // toast.
                                if (code == 1) {
                                    JSONObject jsonObject = jsonResult.getJSONObject("body").getJSONObject("user");
                                    mUser = JsonUtil.fromJson(jsonObject.toString(), User.class);
                                    showUserInfo(mUser);
                                } else {
                                    SparkApplication.getInstance().checkCode(code);
                                }
                            } else {
                                AbToastUtil.showToast(UserEditInfoActivity.this,
                                        "获取基本信息失败，请稍后重试");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            AbToastUtil.showToast(UserEditInfoActivity.this, "获取基本信息失败，请稍后重试");
                        }
                    }
                });
    }

    /**
     * 显示用户信息
     * 
     * @param user
     */
    private void showUserInfo(User user) {
        // A null user means parsing produced nothing: a toast is shown and no view or cached field
        // changes.
        if (user == null) {
            AbToastUtil.showToast(this, "获取基本信息失败，请稍后重试");
            return;
        }

        // The avatar is requested at a fixed size, with both sides taken from the default_110PX
        // dimension in pixels, so it is square. default_head shows while loading or on error. The
        // image fields are then copied into the cached login user, which is created when absent
        // and saved at the end of this method.
        if (user.image != null) {
            int imageWidth =
                    getResources().getDimensionPixelSize(R.dimen.default_110PX);
            String imageUrl = SparkUtil.getFixedSizeUrl(user.image, imageWidth, imageWidth);
            imageView2.setTag(imageUrl);
            imageView2.setErrorImageResId(R.drawable.default_head);
            imageView2.setDefaultImageResId(R.drawable.default_head);
            imageView2.setImageUrl(imageUrl, mImageLoader);
            if (SparkApplication.getInstance().getLoginUser(this).image == null) {
                SparkApplication.getInstance().getLoginUser(this).image = new ImageModel();
            }
            SparkApplication.getInstance().getLoginUser(this).image.url =
                    user.image.url;
            SparkApplication.getInstance().getLoginUser(this).image.width =
                    user.image.width;
            SparkApplication.getInstance().getLoginUser(this).image.height =
                    user.image.height;
            SparkApplication.getInstance().getLoginUser(this).image.mimetype =
                    user.image.mimetype;
        }
        tv_nick_name.setText(user.name);
        // The signature is copied only when non-null; a null keeps the existing label and cached
        // value.
        if (user.signature != null) {
            tv_signature.setText(user.signature);
            // 设置个性签名文本显示方向
            tv_signature.post(new Runnable() {

                @Override
                public void run() {
                    if (tv_signature.getLineCount() > 1) {
                        tv_signature.setGravity(Gravity.LEFT);
                    } else {
                        tv_signature.setGravity(Gravity.RIGHT);
                    }
                }
            });
            SparkApplication.getInstance().getLoginUser(this).signature =
                    user.signature;// 简介
        }
        // These two fields also seed the location dialog's first wheel positions in
        // makePopupWindow.
        tv_location.setText(user.province + " " + user.city);
        mCurrentProviceName = user.province;
        mCurrentCityName = user.city;
        tv_birthday.setText(user.birthday);// 出生年月

        // 是否显示出生年月
        int birthdayPrivacy =
                AbSharedUtil.getInt(UserEditInfoActivity.this,
                        "IS_SHOW_BIR_KEY", 1);
        // IS_SHOW_BIR_KEY defaults to 1, so with no stored value the switch shows checked, meaning
        // hidden. Values other than 0 and 1 leave the switch as it is.
        if (birthdayPrivacy == 0) {
            slider_btn.setChecked(false);
        } else if (birthdayPrivacy == 1) {
            slider_btn.setChecked(true);
        }

        // sex 1 shows 男 and 2 shows 女; any other value leaves the label unchanged but is still
        // copied into the cached user.
        if (user.sex == 1) {
            tv_sex.setText("男");
        } else if (user.sex == 2) {
            tv_sex.setText("女");
        }
        SparkApplication.getInstance().getLoginUser(this).sex = user.sex;// 性别

        // One save persists every copy made above into the cached login user.
        SparkApplication.getInstance().saveLoginUser(this);
    }

    /** *************************出生年月************************* */
    private WheelView mYearWheel, mMonthWheel, mDayWheel;
    /**
     * Wheel contents and the current choice, all as strings. On confirm mYear, mMonth and mDay are
     * joined unpadded, so 7 March 1990 is sent as "1990-3-7".
     */
    private String[] mYears, mMonths, mDays;
    private String mYear, mMonth, mDay;

    private void showBirthDayView(View contentView) {
        // The birthdays layout reuses the location ids id_province, id_city and id_area for the
        // year, month and day wheels.
        mYearWheel = (WheelView) contentView.findViewById(R.id.id_province);
        mMonthWheel = (WheelView) contentView.findViewById(R.id.id_city);
        mDayWheel = (WheelView) contentView.findViewById(R.id.id_area);
        mDayWheel.setVisibility(View.VISIBLE);
        TextView sureChoose = (TextView) contentView.findViewById(R.id.sureChoose);
        TextView cancelBtn = (TextView) contentView.findViewById(R.id.cancelBtn);

        sureChoose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The label updates before saveData sends the value, and the dialog closes without
                // waiting for the reply.
                String bir = mYear + "-" + mMonth + "-" + mDay;
                tv_birthday.setText(bir);
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("birthday", bir);
                saveData(map);

                AbDialogUtil.removeDialog(v.getContext());
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AbDialogUtil.removeDialog(v.getContext());
            }
        });
        mYearWheel.setWheelBackground(R.drawable.wheel_backgroud);
        mYearWheel.setWheelForeground(R.drawable.wheel_value);
        mMonthWheel.setWheelBackground(R.drawable.wheel_backgroud);
        mMonthWheel.setWheelForeground(R.drawable.wheel_value);
        mDayWheel.setWheelBackground(R.drawable.wheel_backgroud);
        mDayWheel.setWheelForeground(R.drawable.wheel_value);

        Calendar calendar = Calendar.getInstance();
        int curYear = calendar.get(Calendar.YEAR);
        int curMonth = calendar.get(Calendar.MONTH) + 1;
        int curDate = calendar.get(Calendar.DATE);

        // Today's date is a placeholder that wheelCurrent overwrites once the wheels have their
        // lists.
        mYear = curYear + "";
        mMonth = curMonth + "";
        mDay = curDate + "";
        // 年
        mYears = new String[curYear - 1900 + 1];
        // Years run from 1900 through the current year inclusive, so index i holds 1900 + i; index
        // 85 is "1985", and the count is the current year minus 1899.
        for (int i = 0; i < mYears.length; i++) {
            mYears[i] = Integer.toString(i + 1900);
        }
        // 月
        mMonths = new String[12];
        for (int i = 0; i < mMonths.length; i++) {
            mMonths[i] = Integer.toString(i + 1);
        }
        // 日
        mDays = new String[31];
        // The day list starts with 31 entries whatever the month; updateDays shortens it only when
        // the year or month wheel moves.
        for (int i = 0; i < mDays.length; i++) {
            mDays[i] = Integer.toString(i + 1);
        }
        mYearWheel.setCyclic(true);
        mMonthWheel.setCyclic(true);
        mDayWheel.setCyclic(true);

        mYearWheel.setViewAdapter(new ArrayWheelAdapter<String>(this, mYears));
        mMonthWheel.setViewAdapter(new ArrayWheelAdapter<String>(this, mMonths));
        mDayWheel.setViewAdapter(new ArrayWheelAdapter<String>(this, mDays));

        // wheelCurrent runs before this activity is added as a changing listener, so positioning
        // the wheels here does not go through onChanged.
        wheelCurrent();

        mYearWheel.addChangingListener(this);
        mMonthWheel.addChangingListener(this);
        mDayWheel.addChangingListener(this);
    }

    /**
     * 显示出生时间当前值
     */
    private void wheelCurrent() {
        // An empty label falls back to today. Otherwise the label is parsed as yyyy-MM-dd, so
        // "1990-03-07" puts the wheels on items 90, 2 and 6.
        String strBirth = tv_birthday.getText().toString();

        Calendar calendar = Calendar.getInstance();
        if (strBirth != null && !"".equals(strBirth) && strBirth.length() > 0) {
            calendar.setTime(DateUtil.getDateByFormat(strBirth, "yyyy-MM-dd"));
        }
        int curYear = calendar.get(Calendar.YEAR);
        int curMonth = calendar.get(Calendar.MONTH) + 1;
        int curDate = calendar.get(Calendar.DATE);

        // Each position is the value minus the first entry of its list: year minus 1900, month
        // minus 1, and day minus 1.
        mYearWheel.setCurrentItem(curYear - 1900);
        mMonthWheel.setCurrentItem(curMonth - 1);
        mDayWheel.setCurrentItem(curDate - 1);

        // The stored strings come from the calendar rather than from the wheel items, so they
        // match the parsed date even before any wheel moves.
        mYear = calendar.get(Calendar.YEAR) + "";
        mMonth = (calendar.get(Calendar.MONTH) + 1) + "";
        mDay = calendar.get(Calendar.DATE) + "";
    }

    /**
     * 根据年月份更新日期数据
     */
    private void updateDays() {
        // April, June, September and November get 30 days; February gets 29 when DateUtil reports
        // a leap year and 28 otherwise; every other month gets 31. For example, month "4" rebuilds
        // the list as "1" through "30".
        boolean isLeap = DateUtil.isLeapYear(Integer.parseInt(mYear));
        int m = Integer.parseInt(mMonth);
        int dataNum = 31;
        if (m == 4 || m == 6 || m == 9 || m == 11) {
            dataNum = 30;
        } else if (m == 2) {
            if (isLeap) {
                dataNum = 29;
            } else {
                dataNum = 28;
            }
        }

        mDays = new String[dataNum];
        for (int i = 0; i < mDays.length; i++) {
            mDays[i] = Integer.toString(i + 1);
        }

        // A new adapter replaces the day list, and the wheel keeps its position index when that
        // index still fits.
        mDayWheel.setViewAdapter(new ArrayWheelAdapter<String>(this, mDays));
        // A day past the new month's end moves the wheel to the last day, which fires no onChanged.
        mDay = mDays[mDayWheel.getCurrentItem()];
    }

    @Override
    public void setView() {
        // Sets the layout that holds every view looked up in initView.
        setAbContentView(R.layout.edit_user_info_activity);
    }

    @Override
    public void initView() {
        // Parses the asset once up front so mPList is filled; makePopupWindow reads it again when
        // the dialog opens.
        readFromAssets();
        mImageLoader = VolleyUtil.getInstance(this).getImageLoader();

        initTitleBar(R.string.edit_information, null);

        mSlidingButton = (AbSlidingButton) findViewById(R.id.slider_btn);
        mSlidingButton.setImageResource(R.drawable.btn_bottom, R.drawable.btn_frame,
                R.drawable.btn_mask, R.drawable.btn_unpressed, R.drawable.btn_pressed);
        // The initial state comes from the "hide_birthday" preference, which defaults to true.
        // That preference is separate from the "IS_SHOW_BIR_KEY" value that showUserInfo reads.
        mSlidingButton.setChecked(AbSharedUtil.getBoolean(this,
                "hide_birthday", true));
        mSlidingButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // 记录到sharedPreferences中
                AbSharedUtil.putBoolean(UserEditInfoActivity.this,
                        "hide_birthday", isChecked);
            }
        });

        // Each row gets a touch listener built from a background drawable and four dimension
        // resources, with no other state.
        imageView2 = (FilterImageView) findViewById(R.id.imageView2);
        rl_user_nick = (RelativeLayout) findViewById(R.id.rl_user_nick);
        rl_user_nick.setOnTouchListener(new MyOnTouchListener(UserEditInfoActivity.this,
                R.drawable.left_right_border, R.dimen.default_20PX, R.dimen.default_0PX,
                R.dimen.default_20PX, R.dimen.default_0PX));
        rl_user_signature = (RelativeLayout) findViewById(R.id.rl_user_signature);
        rl_user_signature.setOnTouchListener(new MyOnTouchListener(UserEditInfoActivity.this,
                R.drawable.bg_border, R.dimen.default_20PX, R.dimen.default_30PX,
                R.dimen.default_20PX, R.dimen.default_30PX));
        rl_location = (RelativeLayout) findViewById(R.id.rl_location);
        rl_location.setOnTouchListener(new MyOnTouchListener(UserEditInfoActivity.this,
                R.drawable.left_right_border, R.dimen.default_20PX, R.dimen.default_0PX,
                R.dimen.default_20PX, R.dimen.default_0PX));
        rl_birthday = (RelativeLayout) findViewById(R.id.rl_birthday);
        rl_birthday.setOnTouchListener(new MyOnTouchListener(UserEditInfoActivity.this,
                R.drawable.bg_border, R.dimen.default_20PX, R.dimen.default_0PX,
                R.dimen.default_20PX, R.dimen.default_0PX));
        rl_sex = (RelativeLayout) findViewById(R.id.rl_sex);
        rl_sex.setOnTouchListener(new MyOnTouchListener(UserEditInfoActivity.this,
                R.drawable.bg_border, R.dimen.default_20PX, R.dimen.default_0PX,
                R.dimen.default_20PX, R.dimen.default_0PX));

        tv_nick_name = (TextView) findViewById(R.id.tv_nick_name);
        tv_signature = (TextView) findViewById(R.id.tv_signature);
        tv_location = (TextView) findViewById(R.id.tv_location);
        tv_birthday = (TextView) findViewById(R.id.tv_birthday);
        tv_sex = (TextView) findViewById(R.id.tv_sex);
        // Same view id as mSlidingButton, so this is the same switch; setListener later attaches
        // the listener that sends the privacy flag to the server.
        slider_btn = (AbSlidingButton) findViewById(R.id.slider_btn);
    }
}
