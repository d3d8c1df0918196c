/*
 * Screen for editing the cached user's nickname and avatar. A nickname edit goes straight to
 * changeUserInfo. An avatar edit runs as a chain: storage and camera permissions are requested,
 * Matisse picks one image, and onActivityResult passes its path to uploadImage. uploadImage
 * compresses the image and asks UserInfoViewModel to upload it, and the first returned URL comes
 * back through the imgUrl observer into changeUserInfo. changeUserInfo sends the merged user
 * record and, only on success, updates the views and the UserCache entry and posts a UserChange
 * event.
 */
package com.zalrevo.business.main.user

import android.annotation.SuppressLint
import android.app.Activity
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.support.v7.widget.AppCompatEditText
import android.text.TextUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.zalrevo.business.R
import com.zalrevo.business.api.UserService
import com.zalrevo.business.app.BaseActivity
import com.zalrevo.business.main.cache.UserCache
import com.zalrevo.business.main.data.User
import com.zalrevo.business.main.eventbus.UserChange
import com.zalrevo.business.main.request.RetrofitManager
import com.zalrevo.business.request.NetworkError
import com.zalrevo.business.request.NetworkState
import com.zalrevo.business.util.CopyObjectUtil
import com.zalrevo.business.util.GlideEngine
import com.zalrevo.business.util.ScreenUtils
import com.zalrevo.business.util.TitleHolder
import com.yanzhenjie.permission.AndPermission
import com.yanzhenjie.permission.Permission
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import com.zhihu.matisse.internal.entity.CaptureStrategy

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers

import org.greenrobot.eventbus.EventBus

import top.zibin.luban.Luban

import java.io.File

class UserInfoActivity : BaseActivity() {

    private lateinit var viewModel: UserInfoViewModel

    companion object {

        /**
         * Passed to Matisse.forResult and matched in onActivityResult to recognise the picker's
         * result.
         */
        const val REQUEST_CODE_CHOOSE_PIC = 100

    }

    override fun init() {
        setContentView(R.layout.act_user_info)
        // The layout and view model are set before super.init(), so anything that base call
        // triggers can already find views and use viewModel.
        viewModel = ViewModelProviders.of(this).get(UserInfoViewModel::class.java)
        super.init()
    }

    override fun initAction() {
        TitleHolder.initSimpleTitle(this, "修改资料")

        // Tapping the avatar row starts the permission, pick, compress, upload and save chain; the
        // nickname row opens an edit dialog.
        findViewById<LinearLayout>(R.id.ly_head_icon).setOnClickListener { requestPermission() }
        findViewById<LinearLayout>(R.id.ly_nick_name).setOnClickListener { changeNickName() }

        // Only the first URL is used, since the picker allows one image; null or empty lists are
        // ignored. The User passed carries only avatar, so changeUserInfo keeps the cached
        // nickname.
        viewModel.imgUrl.observe(this, Observer {
            if (it != null && it.isNotEmpty()) {
                changeUserInfo(User().apply { avatar = it[0] })
            }
        })
        viewModel.imgUrlStatus.observe(this, Observer {
            // Any state other than LOADING, including null, hides the progress dialog; a state
            // that carries a throwable is also reported through NetworkError.
            if (it == NetworkState.LOADING) {
                showProgress("上传图片中...")
            } else {
                dismissProgress()
            }
            if (it != null) {
                val t = it.throwable
                if (t != null) {
                    NetworkError.error(this@UserInfoActivity, t)
                }
            }
        })
        // Initial values come from the cached user, with null fields shown as empty strings.
        findViewById<TextView>(R.id.nick_name).text = UserCache.getInstance().entry.nickname ?: ""
        setHeadIcon(UserCache.getInstance().entry.avatar ?: "")
    }

    /**
     * Confirming sends the typed text as the nickname. Empty text leaves the nickname unset in the
     * request, so changeUserInfo still sends the cached record unchanged.
     */
    private fun changeNickName() {
        val editText = AppCompatEditText(this).apply {
            setTextColor(ContextCompat.getColor(context, R.color.black_1e))
            textSize = 16f
            setPadding(ScreenUtils.dpToPx(12), ScreenUtils.dpToPx(12), ScreenUtils.dpToPx(12), ScreenUtils.dpToPx(12))
            // maxEms caps the field's width in ems; it does not limit how many characters can be
            // typed.
            maxEms = 8
        }
        AlertDialog.Builder(this)
                .setCustomTitle(TextView(this).apply {
                    setTextColor(ContextCompat.getColor(context, R.color.black_8b))
                    textSize = 12f
                    text = "修改昵称"
                    setPadding(ScreenUtils.dpToPx(12), ScreenUtils.dpToPx(16), 0, 0)
                })
                .setView(editText)
                .setNegativeButton("取消") { dialog, _ ->
                    dialog.cancel()
                }
                .setPositiveButton("确定") { dialog, _ ->
                    dialog.cancel()
                    changeUserInfo(User().apply {
                        nickname = editText.text.toString()
                    })
                }
                .create()
                .show()
    }

    /**
     * Merges the non-empty fields of request into the object returned by CopyObjectUtil.copy for
     * the cached entry, then sends it as the body. Example: request avatar "a" with a null
     * nickname gives a body with the cached nickname and avatar "a". On error, only the progress
     * dialog is dismissed and the error is shown; the cache stays as it was.
     */
    @SuppressLint("CheckResult")
    private fun changeUserInfo(request: User) {
        showProgress(null)
        val entry = CopyObjectUtil.copy(User::class.java, UserCache.getInstance().entry)
        if (!TextUtils.isEmpty(request.nickname)) {
            entry.nickname = request.nickname
        }
        if (!TextUtils.isEmpty(request.avatar)) {
            entry.avatar = request.avatar
        }
        // The call runs on the io scheduler and results arrive on the main thread, because both
        // consumers touch views.
        RetrofitManager.retrofit.create(UserService::class.java)
                .changeUserInfo(entry.userId, entry)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer {
                    dismissProgress()
                    // Only the fields the request set are written into the cached entry and the
                    // views.
                    val entryCache = UserCache.getInstance().entry
                    if (!TextUtils.isEmpty(request.nickname)) {
                        findViewById<TextView>(R.id.nick_name).text = request.nickname
                        entryCache.nickname = request.nickname
                    }
                    if (!TextUtils.isEmpty(request.avatar)) {
                        // entry.avatar equals request.avatar here, because the merge above copied
                        // it over.
                        setHeadIcon(entry.avatar)
                        entryCache.avatar = request.avatar
                    }
                    UserCache.getInstance().entry = entryCache
                    // Posted after the cache is updated, so subscribers that read UserCache see
                    // the new values.
                    EventBus.getDefault().post(UserChange())
                }, Consumer {
                    dismissProgress()
                    NetworkError.error(this, it)
                })
    }

    /**
     * Center crop first fits the image to the view's bounds, then circle crop clips it round; the
     * placeholder shows while loading.
     */
    private fun setHeadIcon(path: String) {
        Glide.with(this)
                .load(path)
                .apply(RequestOptions().placeholder(R.drawable.ic_default_avatar)
                        .transform(MultiTransformation(CenterCrop(), CircleCrop())))
                .into(findViewById<ImageView>(R.id.head_icon))
    }

    /**
     * Asks for the storage and camera groups, and the picker opens only once they are granted.
     */
    private fun requestPermission() {
        AndPermission.with(this)
                .permission(Permission.Group.STORAGE, Permission.Group.CAMERA)
                .onGranted {
                    choosePhoto()
                }
                .onDenied {
                    Toast.makeText(this, "授权失败！", Toast.LENGTH_SHORT).show()

                    // The settings dialog is offered only for permanently denied permissions.
                    // setCancelable(false) means only its buttons close it, so the setting service
                    // is either opened or cancelled.
                    if (AndPermission.hasAlwaysDeniedPermission(this, it)) {
                        val permissionNames = Permission.transformText(this, it)
                        val message = getString(R.string.message_permission_always_failed, permissionNames)
                        val settingService = AndPermission.permissionSetting(this)
                        AlertDialog.Builder(this)
                                .setCancelable(false)
                                .setTitle(R.string.title_dialog)
                                .setMessage(message)
                                .setPositiveButton("设置", OpenSettingListener(settingService))
                                .setNegativeButton("取消", CancelSettingListener(settingService))
                                .create()
                                .show()
                    }
                }
                .rationale { context, permissions, executor ->
                    val permissionNames = Permission.transformText(context, permissions)
                    // When the library asks for a rationale, the pending request waits on executor
                    // until the user taps continue or cancel.
                    val message = context.getString(R.string.message_permission_rationale, permissionNames)
                    AlertDialog.Builder(this@UserInfoActivity)
                            .setCancelable(false)
                            .setTitle(R.string.title_dialog)
                            .setMessage(message)
                            .setPositiveButton("继续", ContinueRequestListener(executor))
                            .setNegativeButton("取消", CancelRequestListener(executor))
                            .create()
                            .show()
                }
                .start()

    }

    /**
     * Single-image picker with camera capture; captured photos are stored through the FileProvider
     * authority given to CaptureStrategy, which has to match the provider declared for the app.
     */
    private fun choosePhoto() {
        Matisse.from(this)
                .choose(MimeType.ofImage())
                .countable(true)
                .maxSelectable(1)
                .thumbnailScale(0.75f)
                .capture(true)
                .captureStrategy(CaptureStrategy(false, "com.zalrevo.business.fileProvider"))
                .theme(R.style.MatisseStyle)
                .imageEngine(GlideEngine())
                .forResult(REQUEST_CODE_CHOOSE_PIC)
    }

    /**
     * 图片处理
     */
    @SuppressLint("CheckResult")
    private fun uploadImage(imgList: List<String>) {
        // The picked file paths are compressed by Luban as they are on the io thread, then handed
        // to the view model. The resulting URL arrives through imgUrl.
        showProgress("正在处理图片...")
        // Copied into an ArrayList because the map function below is typed on ArrayList<String>.
        val pathList = arrayListOf<String>().apply {
            imgList.forEach {
                add(it)
            }
        }
        Observable.just(pathList)
                .subscribeOn(Schedulers.io())
                .map(object : Function<ArrayList<String>, List<File>> {

                    // Luban's get() compresses synchronously, which is why it runs inside map on
                    // the io scheduler; anything it throws reaches the error consumer below.
                    override fun apply(pic: ArrayList<String>): List<File> {
                        return Luban.with(this@UserInfoActivity).load(pic).get()
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer {
                    dismissProgress()
                    // This progress dialog ends here; the upload's own progress and URL come back
                    // through the imgUrlStatus and imgUrl observers.
                    viewModel.requestUploadFiles(it)
                }, Consumer {
                    dismissProgress()
                    NetworkError.error(this, it)
                })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful result of the picker request is handled; a cancelled pick or an empty
        // path list does nothing.
        if (requestCode == REQUEST_CODE_CHOOSE_PIC && resultCode == Activity.RESULT_OK) {
            val imgList = Matisse.obtainPathResult(data)
            if (imgList.isNotEmpty()) {
                uploadImage(imgList)
            }
        }
    }


}
