/*
 * Collects house details for a renovation: room, hall, kitchen and toilet counts, area, and a
 * decoration style chosen from a three-column grid. Values are prefilled from a "houseInfo"
 * Serializable extra when present. The style list loads asynchronously from styleList, with the
 * incoming dsId preselected. The title's finish button validates the fields and returns a new
 * HouseInfo under the same "houseInfo" key with RESULT_OK.
 */
package com.zalrevo.business.main.home.designer

import android.app.Activity
import android.content.Intent
import android.support.v7.widget.AppCompatEditText
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import com.blankj.utilcode.util.ToastUtils
import com.zalrevo.business.R
import com.zalrevo.business.api.RenovateSerivce
import com.zalrevo.business.app.BaseActivity
import com.zalrevo.business.main.data.HouseInfo
import com.zalrevo.business.main.data.RenovateStyle
import com.zalrevo.business.main.request.RetrofitManager
import com.zalrevo.business.request.NetworkError
import com.zalrevo.business.util.TitleHolder
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class HouseInfoActivity : BaseActivity() {

    /**
     * Stays null when the intent has no extra. The fields then stay blank and dsId 0 is searched
     * for.
     */
    private var houseInfo:HouseInfo? = null
    private val adapter = RenovateStyleAdapter()

    override fun init() {
        setContentView(R.layout.act_house_info)
        super.init()
    }

    override fun initDelivery() {
        houseInfo = intent.getSerializableExtra("houseInfo") as HouseInfo?
    }

    override fun initAction() {
        titleHolder = TitleHolder.initSimpleTitle(this, "住宅信息填写")
        titleHolder.initBtns(R.string.over, View.OnClickListener { resultOver() })
        findViewById<RecyclerView>(R.id.rv_house_type).layoutManager = GridLayoutManager(this, 3)
        adapter.bindToRecyclerView(findViewById<RecyclerView>(R.id.rv_house_type))
        // Single selection: a tap moves selectPosition, and the grid redraws only when the
        // selection actually changes.
        adapter.setOnItemClickListener { _, _, position ->
            if (adapter.selectPosition != position) {
                adapter.selectPosition = position
                adapter.notifyDataSetChanged()
            }
        }

        requestTypeInfo()
        // Prefilling is synchronous, while the style list arrives later on the main thread.
        refreshUI()
    }

    private fun refreshUI() {
        houseInfo?.let {
            findViewById<AppCompatEditText>(R.id.et_house_shi).setText(it.room.toString())
            findViewById<AppCompatEditText>(R.id.et_house_ting).setText(it.hall.toString())
            findViewById<AppCompatEditText>(R.id.et_house_cu).setText(it.kitchen.toString())
            findViewById<AppCompatEditText>(R.id.et_house_wei).setText(it.toilet.toString())
            findViewById<AppCompatEditText>(R.id.et_house_area).setText(it.houseArea.toString())

        }
    }

    private fun requestTypeInfo() {
        val designerService = RetrofitManager.retrofit.create(RenovateSerivce::class.java)
        designerService.styleList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({result ->
                        val index:Int = result?.let {
                            // indexOf looks for a style equal to a probe carrying only dsId, so
                            // whether a match is found depends on RenovateStyle's equals.
                            result.indexOf(RenovateStyle().apply {
                                dsId = houseInfo?.dsId ?: 0
                            })
                        } ?:0
                        adapter.selectPosition = index
                        // A missing dsId gives -1, which is clamped here. Example: dsId 7 absent
                        // from the list selects the first style.
                        if (adapter.selectPosition < 0) {
                            adapter.selectPosition = 0
                        }
                        adapter.setNewData(result)
                }, {
                    NetworkError.error(this, it)
                })

    }

    private fun resultOver() {
        // The four conditions are joined with &&, so the toast appears only when all four counts
        // are invalid. Example: room "3" with the other counts empty passes, and the empty ones
        // become 0 through getInt.
        if (!isValidInt(findViewById(R.id.et_house_shi))
                && !isValidInt(findViewById(R.id.et_house_ting))
                && !isValidInt(findViewById(R.id.et_house_cu))
                && !isValidInt(findViewById(R.id.et_house_wei))
        ) {
            ToastUtils.showShort("房屋规格不符合")
            return
        }
        // The area must parse as a positive whole number, so "85.5" or "0" is rejected.
        if (!isValidInt(findViewById(R.id.et_house_area))) {
            ToastUtils.showShort("房屋面积不符合")
            return
        }
        // Zero items means the style list has not loaded, failed to load, or came back empty.
        if (adapter.itemCount <= 0) {
            ToastUtils.showShort("没有选择装修风格")
            return
        }
        setResult(Activity.RESULT_OK, Intent().putExtra("houseInfo", HouseInfo().also {
            it.room = getInt(findViewById(R.id.et_house_shi))
            it.hall = getInt(findViewById(R.id.et_house_ting))
            it.kitchen = getInt(findViewById(R.id.et_house_cu))
            it.toilet = getInt(findViewById(R.id.et_house_wei))
            it.houseArea = getInt(findViewById(R.id.et_house_area))
            // selectPosition is either the preselected index or the last tapped one.
            it.dsId = adapter.getItem(adapter.selectPosition)?.dsId ?:0
            it.styleName = adapter.getItem(adapter.selectPosition)?.styleName ?:""
        }))
        finish()
    }

    /**
     * Returns true only for a positive integer. Text that does not parse, such as "abc" or a value
     * beyond Int range, is caught and returns false.
     */
    private fun isValidInt(editText:EditText):Boolean {
        try {
            if (editText.length() > 0 && Integer.parseInt(editText.text.toString()) > 0) {
                return true
            }
        } catch (e:Exception) {

        }
        return false
    }

    /**
     * Empty or unparsable text yields 0. Negative numbers are returned as they are.
     */
    private fun getInt(editText:EditText):Int {

        try {
            if (editText.length() > 0) {
                return Integer.parseInt(editText.text.toString())
            }
        } catch (e:Exception) {

        }
        return 0
    }

}
