/*
 * A two-column photo grid for recording a car's condition, built from title, subtitle and picture
 * items. Tapping a picture slot opens an image picker and uploads the chosen image at once, and
 * the returned path is stored in that item's url. The last tile appends extra damage photos in
 * front of itself. The next button checks the required slots, then posts all uploaded urls in two
 * pipe-joined groups and closes the activity. The five fixed slot fields are assigned in loadData,
 * so the click handlers and doSave depend on loadData having run first.
 */
package tech.syledex.etravel.ui.car.order.uploadCarPic

import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Button
import android.widget.Toast

import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.StringUtils
import com.vansuita.pickimage.bean.PickResult
import com.vansuita.pickimage.dialog.PickImageDialog
import com.vansuita.pickimage.listeners.IPickResult

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import tech.syledex.etravel.R
import tech.syledex.etravel.dto.MsgResponse
import tech.syledex.etravel.network.NetworkClient
import tech.syledex.etravel.ui.LCEBaseFragment
import tech.syledex.etravel.util.Constants
import tech.syledex.etravel.util.GsonUtils
import tech.syledex.etravel.util.LoginUtils
import tech.syledex.etravel.util.PickImageUtils
import tech.syledex.etravel.util.RxUtils
import tech.syledex.etravel.util.UploadUtils

class UploadCarPicFragment : LCEBaseFragment() {

    companion object {
        /**
         * The flag is set before the fragment is attached. When it is false, the two interior
         * slots are added to the grid and required, and "2" instead of "1" is sent on save.
         */
        fun instance(isOpenCar: Boolean): UploadCarPicFragment {
            return UploadCarPicFragment().apply {
                this.isOpenCar = isOpenCar
            }
        }
    }

    /**
     * 是否是开车页面进入的
     *
     */
    var isOpenCar = true

    /**
     * The adapter owns the item list. doUpload and doSave change and read items that are shared
     * with it, so every change is followed by notifyDataSetChanged.
     */
    private lateinit var adapter: UploadCarPicAdapter

    /**
     * These are the fixed slots. Being lateinit, reading them before loadData throws, and doSave
     * uses these references to decide which group each url joins.
     */
    private lateinit var carPic1Item: CarPicItemPic
    private lateinit var carPic2Item: CarPicItemPic
    private lateinit var carPic3Item: CarPicItemPic
    private lateinit var carPic4Item: CarPicItemPic
    private lateinit var carPic5Item: CarPicItemPic

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Each tap opens the picker for the tapped item. A null item still opens the dialog, but
        // nothing gets uploaded for it.
        adapter = UploadCarPicAdapter(object : UploadCarPicAdapter.OnItemClick {
            override fun onItemClick(carPicItem: CarPicItem?) {
                PickImageDialog.build(PickImageUtils.getPickSetup())
                        .setOnPickResult(object : IPickResult {
                            override fun onPickResult(result: PickResult) {
                                if (result.error == null) {
                                    // The add tile is recognised only by its icon, and loadData
                                    // places it last.
                                    if (carPicItem != null && carPicItem.icon == R.mipmap.ic_register_take_photo2) {
                                        // 点击添加图片时，在添加按钮前插入一张新图片
                                        val newPic = CarPicItemPic("", 0).apply {
                                            this.pickResult = result
                                        }
                                        // The new item goes just before the add tile. With
                                        // isOpenCar true the list starts with 8 items, so the item
                                        // is inserted at index 7 and the tile moves to 8.
                                        adapter.list?.add(adapter.itemCount - 1, newPic)
                                        doUpload(newPic)
                                    } else {
                                        // For a fixed or already added slot, the earlier result is
                                        // replaced and uploaded again, and its old url stays until
                                        // the new upload succeeds.
                                        carPicItem?.pickResult = result
                                        doUpload(carPicItem)
                                    }
                                    adapter.notifyDataSetChanged()
                                } else {
                                    Toast.makeText(context, result.error.message, Toast.LENGTH_SHORT).show()
                                }
                            }
                        })
                        .show(activity)
            }
        })

        val manager = GridLayoutManager(context, 2)
        // Picture items, the add tile included, take one of the two columns, while titles and
        // subtitles span the full row.
        manager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return if (adapter.getItem(position) is CarPicItemPic) 1 else 2
            }
        }

        this.view!!.findViewById<RecyclerView>(R.id.content).layoutManager = manager
        this.view!!.findViewById<RecyclerView>(R.id.content).adapter = adapter
        this.view!!.findViewById<RecyclerView>(R.id.content).setPadding(0, 0, ConvertUtils.dp2px(16f), 0)

        this.view!!.findViewById<Button>(R.id.btn_step).setOnClickListener {
            // 点击下一步
            if (StringUtils.isTrimEmpty(carPic1Item.url)) {
                Toast.makeText(context, "请上传主驾侧车身", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            } else if (StringUtils.isTrimEmpty(carPic2Item.url)) {
                Toast.makeText(context, "请上传副驾侧车身", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            } else if (StringUtils.isTrimEmpty(carPic3Item.url)) {
                Toast.makeText(context, "请上传主后侧车身", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            } else if (!isOpenCar && StringUtils.isTrimEmpty(carPic4Item.url)) {
                Toast.makeText(context, "请上传车内前排", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            } else if (!isOpenCar && StringUtils.isTrimEmpty(carPic5Item.url)) {
                Toast.makeText(context, "请上传车内后排", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            doSave()
        }
    }

    fun doUpload(picItem: CarPicItem?) {
        // With no pick result there is nothing to send, so the method returns without showing the
        // loading dialog.
        if (picItem == null || picItem.pickResult == null) {
            return
        }
        loadingDialog.show()
        val disposable = UploadUtils
                .upload(picItem.pickResult)
                .map {
                    // The url is written in map, before the result is switched to the main thread,
                    // so it is set by the time the success callback dismisses the dialog.
                    picItem.url = it.body.path
                    return@map it
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    loadingDialog.dismiss()
                }, {
                    loadingDialog.dismiss()
                    Toast.makeText(context, it.message, Toast.LENGTH_SHORT).show()
                    // On failure the pick result is cleared and the grid is refreshed, while any
                    // url from an earlier successful upload is kept.
                    picItem.pickResult = null
                    adapter.notifyDataSetChanged()
                })
        disposables.add(disposable)
    }

    /**
     * Items are walked in list order, and those with a blank url are skipped. Fixed-slot urls are
     * joined into the first string and added photos into the second. Example: with slots 1 to 3
     * holding a, b and c and one extra d, the result is "a|b|c" and "d".
     */
    private fun doSave() {
        val list = adapter.list
        if (list != null) {
            loadingDialog.show()
            val disposable = Observable
                    .just(list)
                    .flatMap {
                        val stringBuilder = StringBuilder()
                        val stringBuilder2 = StringBuilder()
                        it.forEach { carPicItem ->
                            if (!StringUtils.isTrimEmpty(carPicItem.url)) {
                                // The check tests equality against the five slot references, and
                                // any other picture counts as an added damage photo.
                                val sbuilder = if (carPicItem == carPic1Item ||
                                        carPicItem == carPic2Item ||
                                        carPicItem == carPic3Item ||
                                        carPicItem == carPic4Item ||
                                        carPicItem == carPic5Item) {
                                    stringBuilder
                                } else {
                                    stringBuilder2
                                }
                                if (carPicItem is CarPicItemPic) {
                                    // A separator is added only between entries, so no string
                                    // starts or ends with "|".
                                    if (sbuilder.isNotEmpty()) {
                                        sbuilder.append("|")
                                    }
                                    sbuilder.append(carPicItem.url)
                                }
                            }
                        }
                        // The request sends the current order id, the login token, both url
                        // strings and a mode of "1" for isOpenCar or "2" otherwise.
                        return@flatMap NetworkClient
                                .instance
                                .api
                                .uploadPictureUsingPOST(
                                        Constants.orderDetailData?.id,
                                        LoginUtils.getInstance().token(),
                                        stringBuilder.toString(),
                                        stringBuilder2.toString(),
                                        if (isOpenCar) "1" else "2")
                    }
                    .map { GsonUtils.getInstance().fromJson(it, MsgResponse::class.java) }
                    .map(RxUtils.checkResponse<MsgResponse>())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        loadingDialog.dismiss()
                        Toast.makeText(context, it.msg, Toast.LENGTH_SHORT).show()
                        // Success sets the shared Constants.isCanOpenCar flag and then closes the
                        // hosting activity.
                        Constants.isCanOpenCar = true
                        activity?.finish()
                    }, {
                        loadingDialog.dismiss()
                        Toast.makeText(context, it.message, Toast.LENGTH_SHORT).show()
                    })
            disposables.add(disposable)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setTitle("反馈车况")

        showTitleBackButton()
    }

    override fun bindView() = R.layout.fragment_upload_pic

    /**
     * The grid is rebuilt from scratch, and all five slot fields are replaced on each call.
     */
    override fun loadData() {
        showContent()

        val list = ArrayList<CarPicItem>()

        list.add(CarPicItemTitle("固定角度拍摄", 0))
        list.add(CarPicItemTitleSub("请按一下示意图拍摄车辆外观(必选)", 0))

        carPic1Item = CarPicItemPic("主驾侧车身(含轮胎)", R.mipmap.ic_car_placeholder_1)
        carPic2Item = CarPicItemPic("副驾侧车身(含轮胎)", R.mipmap.ic_car_placeholder_2)
        carPic3Item = CarPicItemPic("后侧车身", R.mipmap.ic_car_placeholder_3)
        carPic4Item = CarPicItemPic("车内前排", R.mipmap.ic_car_placeholder_4)
        carPic5Item = CarPicItemPic("车内后排", R.mipmap.ic_car_placeholder_5)

        // The interior slots go before the exterior ones, so their urls lead the first joined
        // string.
        if (!isOpenCar) {
            list.add(carPic4Item)
            list.add(carPic5Item)
        }

        list.add(carPic1Item)
        list.add(carPic2Item)
        list.add(carPic3Item)

        list.add(CarPicItemTitle("车辆伤部特写", 0))
        list.add(CarPicItemTitleSub("补充固定角度无法拍摄到的车辆损伤部位", 0))

        // The add tile has an empty title, and its icon is the marker that the click handler looks
        // for.
        list.add(CarPicItemPic("", R.mipmap.ic_register_take_photo2))

        adapter.list = list

        adapter.notifyDataSetChanged()
    }

}
