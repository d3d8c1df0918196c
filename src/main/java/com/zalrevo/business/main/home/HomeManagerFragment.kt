/*
 * Shows the home screen of one renovation order. It fetches the order with OrderService.orderInfo,
 * keeps the result in renovateWork, and fills the header and three lists: progress steps, effect
 * pictures and contacts. Fetches run when the fragment becomes visible, on pull-to-refresh, and
 * after each successful progress or finish post. Clicks lead to a popup that posts a progress item
 * or ends the project, a two-step dialog flow that looks up a phone number and adds a contact, the
 * order's group chat, or activities that all receive the same orderId. Once the loaded order has
 * status 3, chat, posting and adding are refused with a toast, and the chat's unread messages are
 * marked read, with a badge tracking the count through NewMessageEvent.
 */
package com.zalrevo.business.main.home

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.app.AlertDialog
import android.support.v7.widget.AppCompatEditText
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.TextWatcher
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RadioButton
import android.widget.RelativeLayout
import android.widget.TextView

import com.blankj.utilcode.util.TimeUtils
import com.blankj.utilcode.util.ToastUtils
import com.bigkoo.pickerview.configure.PickerOptions
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.TimePickerView
import com.gyf.barlibrary.ImmersionBar
import com.zalrevo.business.R
import com.zalrevo.business.api.UserService
import com.zalrevo.business.app.BaseFragment
import com.zalrevo.business.app.GlideApp
import com.zalrevo.business.main.cache.UserCache
import com.zalrevo.business.main.data.ProgressType
import com.zalrevo.business.main.data.RenovateGroupUser
import com.zalrevo.business.main.data.RenovateProgressRequest
import com.zalrevo.business.main.data.RenovateWork
import com.zalrevo.business.main.data.User
import com.zalrevo.business.main.eventbus.NewMessageEvent
import com.zalrevo.business.main.request.RetrofitManager
import com.zalrevo.business.request.NetworkError
import com.zalrevo.business.request.Result
import com.zalrevo.business.request.converter.CodeErrorException
import com.zalrevo.business.util.ScreenUtils
import com.zalrevo.business.weiget.easypopup.EasyPopup
import com.zalrevo.userend.api.OrderService
import com.tencent.imsdk.TIMCallBack
import com.tencent.imsdk.TIMConversationType
import com.tencent.imsdk.TIMManager
import com.tencent.imsdk.ext.message.TIMConversationExt
import com.tencent.qcloud.timchat.ImInit

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

import kotlin.jvm.JvmStatic

import me.yokeyword.fragmentation.SupportFragment

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import q.rorbin.badgeview.Badge
import q.rorbin.badgeview.QBadgeView

/**
 * Meant to sit inside a SupportFragment parent: the back and address clicks cast parentFragment to
 * SupportFragment and call popChild, so hosting it elsewhere makes those clicks throw.
 */
class HomeManagerFragment : BaseFragment(), View.OnClickListener {

    /**
     * Read from the arguments written by newInstance and falls back to 0 when there are none. The
     * same value keys the order fetch, every extra passed to child activities, and, as its decimal
     * string, the IM group conversation id.
     */
    private val orderId by lazy {
        arguments?.getInt("orderId") ?: 0
    }

    companion object {
        @JvmStatic
        fun newInstance(orderId: Int): HomeManagerFragment {
            return HomeManagerFragment().apply {
                arguments = Bundle().apply {
                    putInt("orderId", orderId)
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fgt_home_manager, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Wiring waits until the view has been created; nothing is wired if onCreateView produced
        // no view.
        view?.let { initView(it) }
    }

    /**
     * Binds the three adapters, styles the two section titles, registers the click handlers, turns
     * the refresh spinner on and seeds the chat badge. It does not fetch anything; the first fetch
     * comes from onSupportVisible.
     */
    fun initView(contentView: View) {
        contentView.findViewById<RecyclerView>(R.id.ry_home_simple_state).layoutManager = LinearLayoutManager(_mActivity)
        stateAdapter.bindToRecyclerView(contentView.findViewById(R.id.ry_home_simple_state))
        stateAdapter.setEmptyView(R.layout.item_manager_starte_empty)
        // Every row opens the full progress screen for the same order; the clicked position is
        // ignored.
        stateAdapter.setOnItemClickListener { adapter, view, position ->
            startActivity(Intent(_mActivity, ManagerStateActivity::class.java).putExtra("orderId", orderId))
        }

        contentView.findViewById<RecyclerView>(R.id.ry_home_simple_state)
                .addOnScrollListener(object : RecyclerView.OnScrollListener() {
                    override fun onScrolled(recyclerView: RecyclerView?, dx: Int, dy: Int) {}
                })

        contentView.findViewById<RecyclerView>(R.id.ry_home_photo).layoutManager = LinearLayoutManager(_mActivity, LinearLayoutManager.HORIZONTAL, false)
        // Effect pictures scroll sideways in a single row.
        renovateIconAdapter.bindToRecyclerView(contentView.findViewById(R.id.ry_home_photo))

        contentView.findViewById<RecyclerView>(R.id.ry_home_linkman).layoutManager = LinearLayoutManager(_mActivity)
        linkMansAdapter.bindToRecyclerView(contentView.findViewById(R.id.ry_home_linkman))
        // A child click in a contact row dials that contact; getItem can hand back null, which
        // callLinkMan ignores.
        linkMansAdapter.setOnItemChildClickListener { adapter, view, position ->
            callLinkMan(linkMansAdapter.getItem(position))
        }

        contentView.findViewById<TextView>(R.id.tv_state_list_title).let {
            // The first five characters are the section name, and indices 5 to 15 cover the
            // ten-character parenthesised hint, which is shrunk to 12dp and greyed.
            val spannableString = SpannableString("装修进度条（点击面板查看全部）")
            spannableString.setSpan(AbsoluteSizeSpan(ScreenUtils.dpToPx(12)), 5, 15, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            spannableString.setSpan(ForegroundColorSpan(ContextCompat.getColor(_mActivity, R.color.black_c6)), 5, 15, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            it.text = spannableString
        }

        contentView.findViewById<TextView>(R.id.tv_link_list_title).let {
            // Same styling as the progress title, but this hint is eleven characters long, so both
            // spans run from 5 to 16.
            val spannableString = SpannableString("相关联系人（点击号码可直接拨打）")
            spannableString.setSpan(AbsoluteSizeSpan(ScreenUtils.dpToPx(12)), 5, 16, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            spannableString.setSpan(ForegroundColorSpan(ContextCompat.getColor(_mActivity, R.color.black_c6)), 5, 16, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            it.text = spannableString
        }

        contentView.findViewById<TextView>(R.id.tv_address).setOnClickListener(this)
        contentView.findViewById<TextView>(R.id.tv_add_worker).setOnClickListener(this)
        contentView.findViewById<RelativeLayout>(R.id.rl_home_btn_chat).setOnClickListener(this)
        contentView.findViewById<RelativeLayout>(R.id.rl_home_btn_project_confirm).setOnClickListener(this)
        contentView.findViewById<TextView>(R.id.tv_state_list_title).setOnClickListener(this)
        contentView.findViewById<LinearLayout>(R.id.ly_photo_list_title).setOnClickListener(this)
        contentView.findViewById<LinearLayout>(R.id.ly_link_list).setOnClickListener(this)
        contentView.findViewById<ImageView>(R.id.back).setOnClickListener(this)
        contentView.findViewById<SwipeRefreshLayout>(R.id.sl_home_refresh).let {
            it.setOnRefreshListener {
                requestInfo()
            }
            // Turned on at once because a fetch follows from onSupportVisible; requestInfo's error
            // and completion callbacks turn it off again.
            it.isRefreshing = true
        }
        refreshUserTypeInfo(contentView)
        registerEvent()
        // Called with null so the badge shows the current unread count before any event arrives;
        // this first access also makes the lazy chatBadge bind to the view that now exists.
        onNewMessage(null)
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        // Refetches every time the fragment becomes visible, so changes made in the child
        // activities appear on return.
        requestInfo()
    }

    private fun refreshUserTypeInfo(contentView: View) {
        // Type 2 sees the add-worker button and types 3 and 4 do not; any other type keeps the
        // visibility from the layout.
        when (UserCache.getInstance().entry.type) {
            2 -> {
                contentView.findViewById<TextView>(R.id.tv_add_worker).visibility = View.VISIBLE
            }
            3, 4 -> {
                contentView.findViewById<TextView>(R.id.tv_add_worker).visibility = View.GONE
            }
        }
    }

    private fun requestInfo() {
        // Runs the request on an IO thread and delivers on the main thread. A null order leaves
        // both the screen and renovateWork as they were.
        RetrofitManager.retrofit.create(OrderService::class.java).orderInfo(UserCache.getInstance().entry.userId, orderId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<RenovateWork?> {
                    if (it != null) {
                        refreshUI(it)
                    }
                }, Consumer<Throwable> {
                    view?.findViewById<SwipeRefreshLayout>(R.id.sl_home_refresh)?.isRefreshing = false
                    NetworkError.error(_mActivity, it)
                }, Action {
                    // The refresh spinner is cleared in the error consumer and the completion
                    // action. A null result leaves the screen unchanged.
                    view?.findViewById<SwipeRefreshLayout>(R.id.sl_home_refresh)?.isRefreshing = false
                })
    }

    /**
     * Last order passed to refreshUI. While it is null, the status-3 guard in onClick never
     * blocks, and click extras fall back to 0 or null.
     */
    private var renovateWork: RenovateWork? = null

    @SuppressLint("SetTextI18n")
    private fun refreshUI(renovateWork: RenovateWork) {
        this.renovateWork = renovateWork
        view?.let { contentView ->
            renovateWork.decorateOrder?.let {
                // A null community name adds nothing, leaving the house number alone as the
                // address.
                contentView.findViewById<TextView>(R.id.tv_address).text = (it.communityName ?: "") + it.houseNumber
                contentView.findViewById<TextView>(R.id.tv_user_name).text = (it.description ?: "")
                // Assigned before the contact list is replaced, so the value is already in place
                // when the new rows are bound.
                linkMansAdapter.orderUserId = it.userId
            }
            stateAdapter.setHomeNewData(renovateWork.decorateOrderProgress)
            // The raw picture field is turned into list items by getImageData; the same raw field
            // is what the photo activity receives.
            renovateIconAdapter.setNewData(renovateIconAdapter.getImageData(renovateWork.decorateEffectPicture))
            linkMansAdapter.setNewData(renovateWork.decorateOrderContacts)

        }
        // Status 3 is the state that onClick's toast calls an ended site; marking its chat read
        // lets the badge clear.
        if (renovateWork.decorateOrder?.status == 3) {
            resetUnreadCount()
        }
    }


    /**
     * Created together with the fragment and bound to their RecyclerViews in initView; each
     * refreshUI replaces their data.
     */
    private val stateAdapter = ManagerStateAdapter(R.layout.item_manager_starte)
    private val renovateIconAdapter = RenovateIconAdapter(R.layout.item_renovate_icon_list)
    private val linkMansAdapter = HomeGroupUserAdapter()

    override fun initImmersionBar() {
        // The bar helper is built once and reused; every call reapplies keyboard handling and the
        // orange status bar.
        if (mImmersionBar == null) {
            mImmersionBar = ImmersionBar.with(this)
        }
        mImmersionBar!!.keyboardEnable(true).fitsSystemWindows(true).statusBarColor(R.color.orange).init()
    }

    /**
     * Works in three passes: navigation ids first, then the finished-order guard, then the actions
     * it guards. The navigation ids appear in neither later pass, so they act even for a finished
     * order.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.back -> {
                (parentFragment as SupportFragment).popChild()
            }
            R.id.tv_address -> {
                (parentFragment as SupportFragment).popChild()
            }
            R.id.tv_state_list_title -> {
                startActivity(Intent(_mActivity, ManagerStateActivity::class.java).putExtra("orderId", orderId))
            }
            R.id.ly_link_list -> {
                // orderUserId is 0 until an order has loaded.
                startActivity(Intent(_mActivity, GroupUserListActivity::class.java).putExtra("orderId", orderId).putExtra("orderUserId", renovateWork?.decorateOrder?.userId
                        ?: 0))
            }
            R.id.ly_photo_list_title -> {
                startActivity(Intent(_mActivity, RenovateIconActivity::class.java).putExtra("icons", renovateWork?.decorateEffectPicture).putExtra("orderId", orderId))
            }
        }
        // For a finished order, the three action ids stop here with a toast and the third pass is
        // never reached.
        if (renovateWork?.decorateOrder?.status == 3) {
            when (v.id) {
                R.id.rl_home_btn_chat, R.id.rl_home_btn_project_confirm, R.id.tv_add_worker -> {
                    ToastUtils.showShort("该工地已施工结束，无法进行操作")
                    return
                }
            }
        }
        when (v.id) {
            R.id.rl_home_btn_chat -> {
                // The group id is the order id as a string, the same id the badge and the unread
                // reset look up.
                ImInit.navToChat(_mActivity, orderId.toString(), TIMConversationType.Group)
            }
            R.id.rl_home_btn_project_confirm -> {
                showPostNoticePop()
            }
            R.id.tv_add_worker -> {
                showAddWorkerPop()
            }
        }
    }

    /**
     * Built by initPop on first use and reused afterwards, so the chosen date, typed text and grid
     * choice carry over between openings, even after a successful post.
     */
    private var postNoticePop: EasyPopup? = null
    /**
     * A selectPosition of -1 means no grid item is chosen; initPop keeps the text field and the
     * grid choice from both being set.
     */
    private val noticeTypeAdapter = NoticeTypeAdapter()

    /**
     * Binds to the chat counter view on first access, so that access must come after the view
     * exists; initView ensures this through onNewMessage(null).
     */
    private val chatBadge by lazy {
        QBadgeView(_mActivity).bindTarget(view?.findViewById(R.id.tv_home_chat_number)).apply {
            badgeBackground = ContextCompat.getDrawable(_mActivity, R.drawable.sp_c_white_1dp)
            badgeTextColor = ContextCompat.getColor(_mActivity, R.color.orange)
            badgeGravity = Gravity.TOP or Gravity.END
            setBadgeTextSize(10f, true)
        }
    }

    private fun showPostNoticePop() {
        if (postNoticePop == null) {
            initPop()
        }
        // Opens below the content divider; view!! throws if this runs after the view is gone.
        postNoticePop?.showAsDropDown(view!!.findViewById(R.id.content_divide))
    }

    /**
     * Inflates the notice popup, sets the date label to today, and wires the date picker, the
     * cancel, confirm and finish buttons, the text field and the type grid.
     */
    private fun initPop() {
        val popContent = layoutInflater.inflate(R.layout.pop_post_notice, null)
        popContent.findViewById<TextView>(R.id.select_time).text = simpleDateFormat.format(Date())
        popContent.findViewById<TextView>(R.id.select_time).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The picker opens as a dialog at the current time and writes the chosen date into
                // the label using simpleDateFormat, the pattern showPostNoticeDialog later parses.
                TimePickerView(PickerOptions(2).apply {
                    isDialog = true
                    context = _mActivity
                    date = Calendar.getInstance()
                    textColorCancel = ContextCompat.getColor(_mActivity, R.color.orange)
                    textColorConfirm = ContextCompat.getColor(_mActivity, R.color.orange)
                    timeSelectListener = OnTimeSelectListener { date, v ->
                        popContent.findViewById<TextView>(R.id.select_time).text = simpleDateFormat.format(date)
                    }
                }).show()
            }
        })
        popContent.findViewById<TextView>(R.id.cancel_btn)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        postNoticePop?.dismiss()
                    }
                })

        popContent.findViewById<TextView>(R.id.confirm_btn)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        // Hands over the popup view so the confirm dialog reads the current text,
                        // grid choice and date straight from it.
                        showPostNoticeDialog(popContent)
                    }
                })
        popContent.findViewById<TextView>(R.id.notice_project_over).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                showNoticeOverDialog()
            }
        })
        // Only type 2 may end the project; INVISIBLE rather than GONE keeps the button's space in
        // the layout.
        popContent.findViewById<TextView>(R.id.notice_project_over).visibility = when (UserCache.getInstance().entry.type) {
            2 -> View.VISIBLE
            else -> View.INVISIBLE
        }
        popContent.findViewById<RecyclerView>(R.id.rv_notice_type).layoutManager = GridLayoutManager(_mActivity, 3)
        popContent.findViewById<AppCompatEditText>(R.id.et_custom_definition).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Any typed text drops the grid choice, so the notice never has two sources at
                // once.
                if (!TextUtils.isEmpty(s) && noticeTypeAdapter.selectPosition >= 0) {
                    noticeTypeAdapter.selectPosition = -1
                    noticeTypeAdapter.notifyDataSetChanged()
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        noticeTypeAdapter.bindToRecyclerView(popContent.findViewById(R.id.rv_notice_type))
        noticeTypeAdapter.setOnItemClickListener { _, _, position ->
            popContent.findViewById<AppCompatEditText>(R.id.et_custom_definition).setText(R.string.empty)
            noticeTypeAdapter.selectPosition = position
            noticeTypeAdapter.notifyDataSetChanged()
        }
        // Fetched only while the adapter is empty, and since initPop runs once, a failed fetch is
        // not retried.
        if (noticeTypeAdapter.itemCount <= 0) {
            requestNoticeTypeList()
        }
        // Full screen width; the input mode settings let the keyboard open for the text field and
        // pan the window instead of resizing it.
        postNoticePop = EasyPopup(_mActivity).setContentView(popContent).setWidth(ScreenUtils.getScreenWidth()).apply {
            setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED)
            setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        }
    }

    private fun requestNoticeTypeList() {
        // Maps the user type to the list id sent to the server: 2 to 1, 3 to 3, 4 to 2, any other
        // type to 4. A type-4 user, for example, asks for list 2.
        RetrofitManager.retrofit.create(OrderService::class.java).projectTypeList(when (UserCache.getInstance().entry.type) {
            2 -> 1
            3 -> 3
            4 -> 2
            else -> {
                4
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<List<ProgressType>> {
                    noticeTypeAdapter.setNewData(it)
                }, Consumer<Throwable> {
                    NetworkError.error(_mActivity, it)
                })
    }

    private fun showNoticeOverDialog() {
        // On confirmation the fixed progress name is sent through requestFinishPostNotice with the
        // current time; the date chosen in the popup is not used.
        AlertDialog.Builder(_mActivity)
                .setTitle("施工结束提示")
                .setMessage("请确认工程是否已完全结束。确认结束后此工地将无法再进行任何操作，请慎重选择！")
                .setNegativeButton("取消", null)
                .setPositiveButton("确定") { dialog, which ->
                    requestFinishPostNotice("工程结束")
                }.create()
                .show()
    }

    /**
     * One pattern both formats the date label and, in showPostNoticeDialog, parses it back; it is
     * set when the fragment is constructed, before initPop can run.
     */
    @SuppressLint("SimpleDateFormat")
    private val simpleDateFormat = SimpleDateFormat("yyyy年MM月dd日")
    /**
     * Text typed in the field takes priority over the grid choice. If both are empty, a toast is
     * shown and no dialog opens.
     */
    private fun showPostNoticeDialog(popContent: View) {
        var notice: String = ""
        if (popContent.findViewById<AppCompatEditText>(R.id.et_custom_definition).length() > 0) {
            notice = popContent.findViewById<AppCompatEditText>(R.id.et_custom_definition).text.toString()
        } else {
            if (noticeTypeAdapter.data.isNotEmpty() && noticeTypeAdapter.selectPosition >= 0) {
                notice = noticeTypeAdapter.getItem(noticeTypeAdapter.selectPosition)?.whichStep ?: ""
            }
        }
        if (TextUtils.isEmpty(notice)) {
            ToastUtils.showShort("必须选择一种事项安排")
            return
        }
        val time = popContent.findViewById<TextView>(R.id.select_time).text.toString()
        // With an 11-character date and a two-character notice, indices 5 to 16 colour the date.
        // The two characters 进行 take 16 and 17, so the second span runs from 18 to 22, covering
        // the notice with both quote marks.
        val spannableString = SpannableString("是否确认在" + time + "进行“" + notice + "”事项安排?")
        spannableString.setSpan(ForegroundColorSpan(ContextCompat.getColor(_mActivity, R.color.orange)), 5, 5 + time.length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
        spannableString.setSpan(ForegroundColorSpan(ContextCompat.getColor(_mActivity, R.color.orange)), 5 + time.length + 2, 5 + time.length + 2 + notice.length + 2, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
        // On confirmation the label is parsed with the same pattern, which carries no time of day,
        // so the millis fall at the start of that day; an empty label falls back to now.
        AlertDialog.Builder(_mActivity)
                .setTitle("安排事项确认")
                .setMessage(spannableString)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定") { dialog, which ->
                    requestPostNotice(notice, if (time.isNotEmpty()) TimeUtils.string2Millis(time, SimpleDateFormat("yyyy年MM月dd日")) else System.currentTimeMillis())
                }
                .create()
                .show()
    }

    /**
     * Sends the order id, the notice as progress name, the user's type and the time as a decimal
     * millis string. On success the popup closes and the order is refetched, so the new item shows
     * in the progress list.
     */
    private fun requestPostNotice(notice: String, operationTime: Long = System.currentTimeMillis()) {
        showProgress(null)
        RetrofitManager.retrofit.create(OrderService::class.java)
                .saveProjectProgress(UserCache.getInstance().entry.userId,
                        RenovateProgressRequest().apply {
                            orderId = this@HomeManagerFragment.orderId
                            progressName = notice
                            type = UserCache.getInstance().entry.type
                            operTime = operationTime.toString()
                        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<Result> {
                    dismissProgress()
                    postNoticePop?.dismiss()
                    ToastUtils.showShort("已经发布事项")
                    requestInfo()
                }, Consumer<Throwable> {
                    dismissProgress()
                    NetworkError.error(_mActivity, it)
                })
    }

    /**
     * finishProject
     */
    private fun requestFinishPostNotice(notice: String, operationTime: Long = System.currentTimeMillis()) {
        // Builds the same body as requestPostNotice but sends it to finishProject; the refetch
        // afterwards lets any status change reach onClick's guard and resetUnreadCount.
        showProgress(null)
        RetrofitManager.retrofit.create(OrderService::class.java)
                .finishProject(UserCache.getInstance().entry.userId,
                        RenovateProgressRequest().apply {
                            orderId = this@HomeManagerFragment.orderId
                            progressName = notice
                            type = UserCache.getInstance().entry.type
                            operTime = operationTime.toString()
                        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<Result> {
                    dismissProgress()
                    postNoticePop?.dismiss()
                    ToastUtils.showShort("已经发布事项")
                    requestInfo()
                }, Consumer<Throwable> {
                    dismissProgress()
                    NetworkError.error(_mActivity, it)
                })
    }

    private fun showAddWorkerPop() {
        // First step of adding a contact: asks for a phone number and a role. The dialog's views
        // are looked up in checkWorker, after the button press.
        AlertDialog.Builder(_mActivity).setView(R.layout.dlg_item_add_worker)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定") { dialog, _ ->
                    checkWorker(dialog as AlertDialog)
                }
                .create()
                .show()
    }

    private fun checkWorker(alertDialog: AlertDialog) {
        // The text in name_edit is sent as the phone number. The store role becomes user type 3
        // and the project role type 4, the same two types that refreshUserTypeInfo hides the add
        // button from.
        val nameEdit = alertDialog.findViewById<EditText>(R.id.name_edit)!!
        val radiobtnStore = alertDialog.findViewById<RadioButton>(R.id.rb_store)!!
        val radiobtnProjectManager = alertDialog.findViewById<RadioButton>(R.id.rb_project)!!
        when {
            nameEdit.text.isEmpty() -> {
                ToastUtils.showShort("输入邀请人手机号")
            }
            radiobtnStore.isChecked || radiobtnProjectManager.isChecked -> {
                requestCheckWorker(nameEdit.text.toString(), if (radiobtnStore.isChecked) 3 else 4)
            }
            else -> {
                ToastUtils.showShort("指定邀请人类型")
            }
        }
    }

    private fun requestCheckWorker(phone: String, userType: Int) {
        // Looks the phone up, passing 2 as given. A user that is found takes the chosen type and
        // goes on to the confirm dialog; a null body stops the flow silently.
        RetrofitManager.retrofit.create(UserService::class.java)
                .getUserInfoByPhone(phone, 2)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<User?> {
                    dismissProgress()
                    if (it != null) {
                        it.type = userType
                        showAddWorkerPop2(it)
                    }
                }, Consumer<Throwable> {
                    dismissProgress()
                    // Result code 1003 still continues, with a User holding only the phone and the
                    // type, so the next dialog shows the fallback nickname and no avatar.
                    if (it is CodeErrorException && it.resultCode == 1003) {
                        showAddWorkerPop2(User().apply {
                            this.phone = phone
                            this.type = userType
                        })
                    } else
                        NetworkError.error(_mActivity, it)
                })
    }

    @SuppressLint("SetTextI18n")
    private fun showAddWorkerPop2(user: User) {
        // Views are searched only after show(), because the dialog's content is not there before
        // it is shown.
        val alertDialog = AlertDialog.Builder(_mActivity).setView(R.layout.dlg_item_add_worker2)
                .setNegativeButton("返回", null)
                .setPositiveButton("发送") { dialog, _ ->
                    addWorker(dialog as AlertDialog, user)
                }
                .create()
        alertDialog.show()
        GlideApp.with(this)
                .load(user.avatar).simpleAvatarOptions()
                .into(alertDialog.findViewById<ImageView>(R.id.user_icon)!!)
        alertDialog.findViewById<TextView>(R.id.tv_nickname)?.let {
            it.text = user.nickname ?: "尚未注册用户"
        }
        alertDialog.findViewById<TextView>(R.id.tv_phone)?.let {
            it.text = "联系方式：" + (user.phone ?: "")
        }
    }


    private fun addWorker(alertDialog: AlertDialog, user: User) {
        // The remark overwrites the nickname on the User object before it is sent; an empty remark
        // only shows a toast and sends nothing.
        val nameEdit = alertDialog.findViewById<EditText>(R.id.name_edit)!!
        if (nameEdit.text.isEmpty()) {
            ToastUtils.showShort("输入邀请人备注")
            return
        } else {
            alertDialog.cancel()
            user.nickname = nameEdit.text.toString()
            requestAddWorker(user)
        }
    }

    private fun requestAddWorker(user: User) {
        // Saves the contact under this order with the remark as nickname, plus the phone and
        // chosen type. The contact list is not refetched here; it updates on the next requestInfo.
        RetrofitManager.retrofit.create(OrderService::class.java).saveContacts(UserCache.getInstance().entry.userId, orderId, RenovateGroupUser().apply {
            this.contactNickname = user.nickname
            this.phone = user.phone
            this.userType = user.type
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<Result> {
                    dismissProgress()
                    ToastUtils.showShort("发送成功")
                }, Consumer<Throwable> {
                    dismissProgress()
                    NetworkError.error(_mActivity, it)
                })
    }


    private fun callLinkMan(user: RenovateGroupUser?) {
        // ACTION_DIAL opens the dialer with the number filled in and does not place the call. Rows
        // without a phone do nothing, and any failure to start the dialer ends in a toast.
        if (user != null && user.phone != null) {
            Intent().run {
                action = Intent.ACTION_DIAL
                data = Uri.parse("tel:".plus(user.phone))
                try {
                    startActivity(this)
                } catch (e: Exception) {
                    ToastUtils.showShort("通话失败")
                }
            }
        }
    }

    override fun onBackPressedSupport(): Boolean {
        // Pops this fragment and returns true, so the back press goes no further.
        pop()
        return true
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onNewMessage(messageEvent: NewMessageEvent?) {
        TIMManager.getInstance().getConversation(TIMConversationType.Group, orderId.toString())?.let {
            chatBadge.badgeNumber = TIMConversationExt(it).unreadMessageNum.toInt()
        }
    }


    private fun resetUnreadCount() {
        // setReadMessage is called only while messages are unread. On success it posts a
        // NewMessageEvent, which reaches onNewMessage and sets the badge to the new count; errors
        // are ignored, so the badge stays as it was.
        TIMManager.getInstance().getConversation(TIMConversationType.Group, orderId.toString())?.let {
            if (TIMConversationExt(it).unreadMessageNum > 0) {
                TIMConversationExt(it).setReadMessage(null, object : TIMCallBack {
                    override fun onError(code: Int, desc: String?) {
                    }

                    override fun onSuccess() {
                        EventBus.getDefault().post(NewMessageEvent(null))
                    }
                })
            }
        }
    }


}
