/*
 * Shows an onboarding tag picker. It loads groups of tags, shows each group as a three-column grid
 * page in a ViewPager with three dot indicators, and submits the chosen tag ids before opening
 * MainActivity. Control runs initView → loadData → initData → initAdapter once per group. The
 * isCheck flags on the shared TagsBean objects are the only selection state. tagiselect rebuilds
 * the id string and the tv2 summary from those flags on every call, so the limit check and the
 * submit always see the selection across all pages. The title-right button skips straight to
 * MainActivity.
 */
package com.syratro.android.ui.activity.login

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.syratro.android.R
import com.syratro.android.base.BaseActivity
import com.syratro.android.base.BaseResponse
import com.syratro.android.entity.TagsBean
import com.syratro.android.entity.user.ImageLabelInfo
import com.syratro.android.model.api.Api
import com.syratro.android.ui.activity.MainActivity
import com.syratro.android.ui.adapter.TagsAdapter
import com.syratro.android.ui.view.CagegoryViewPagerAdapter
import com.syratro.android.ui.widget.CommonItemDecoration
import com.syratro.android.utils.ExceptionHandle
import com.syratro.android.utils.progress.ObserverResponseListener
import com.tencent.qcloud.tim.uikit.utils.ToastUtil

class CharacterTagsActivity : BaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_character_tags
    }

    override fun getPageName(): String {
        return "个性标签"
    }
    override fun initView() {
        // The first dot is marked before any data arrives so that it matches page 0.
        findViewById<TextView>(R.id.point1).isSelected = true
        loadData()
        findViewById<TextView>(R.id.tv_title_right)?.setOnClickListener {
            MainActivity.actionMain(this)
        }
    }

    /**
     * Builds one grid page. The click lambda returns true only when it refuses to check an item,
     * and false after it toggles one. The limit counts the checked ids across every group in tags,
     * not just this page.
     */
    fun initAdapter(tagitems: List<TagsBean>, tags: List<List<TagsBean>>): RecyclerView{
        val infoRecyle  = LayoutInflater.from(this).inflate(R.layout.item_tags_viewpager, null).findViewById<RecyclerView>(R.id
            .tags_recyle)
       val treeAdapter = TagsAdapter { item ->
           return@TagsAdapter if (!item.isCheck) {
              // Checked ids are counted by splitting the joined string. With 5 checked,
              // "a,b,c,d,e" splits into 5 parts, 5 > 4, so the click is refused. With 4 checked
              // the click is allowed, which makes 5. With none checked, "" splits into [""], size
              // 1, so the click is allowed.
              if (tagiselect(tags).split(",").size > 4) {
                  ToastUtil.toastShortMessage(getString(R.string.choose_up_to_5_labels))
                  true
              }else {
                  item.isCheck = !item.isCheck
                  // This call only refreshes the tv2 summary text; its returned id string is
                  // ignored.
                  tagiselect(tags)
                  false
              }
           }else {
               item.isCheck = !item.isCheck
               tagiselect(tags)
               false
           }
        }
        infoRecyle.layoutManager= GridLayoutManager(this,3)
        infoRecyle.addItemDecoration(CommonItemDecoration(25,25,50,50))
        treeAdapter.setEmptyView(R.layout.layout_empty_view, infoRecyle)
        treeAdapter.setHeaderAndEmpty(true)
        infoRecyle.adapter = treeAdapter
        treeAdapter.setNewData(tagitems)
        return infoRecyle

    }


    /**
     * Walks every group, appending each checked id followed by a comma and adding up its
     * total_users. Example: ids 3 and 7 checked with 10 and 4 users give "3,7," and a count of 14.
     * tv2 then shows 14, and the method returns "3,7" after dropping the trailing comma. When
     * nothing is checked, tv2 is overwritten with choose_a_label and "" is returned. Every call
     * rewrites tv2.
     */
    fun tagiselect(tags: List<List<TagsBean>> ):String {
       var count = 0
        var content = StringBuilder()
        for (i in tags) {
            for (j in i) {
                if (j.isCheck ) {
                    content.append("${j.id}").append(",")
                    count += j.total_users
                }
            }
        }
        findViewById<TextView>(R.id.tv2).text=String.format(getString(R.string.calculate_friend), "$count")
        if (content.isEmpty()) {
            findViewById<TextView>(R.id.tv2).text=getString(R.string.choose_a_label)
           return ""
        } else {
          return content.deleteCharAt(content.length-1).toString()
        }

    }

    /**
     * Creates one page per group and passes the full group list to each page, so the selection
     * limit spans all pages.
     */
    fun initData( tags: List<List<TagsBean>> ){
        val listViews = mutableListOf<View>()
        for ( tag in tags) {
            listViews.add(initAdapter(tag,tags))
        }
        val mpagerAdapter = CagegoryViewPagerAdapter(listViews)
        findViewById<ViewPager>(R.id.pager)?.adapter = mpagerAdapter
        findViewById<ViewPager>(R.id.pager)?.addOnPageChangeListener(object :
            androidx.viewpager.widget.ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                switchPoint(position)
            }

        })
        findViewById<TextView>(R.id.tv_start)?.setOnClickListener {
            // tagiselect runs twice here. The flags cannot change between the two calls, so the
            // value sent to feature equals the value that was tested.
            if (tagiselect(tags).isEmpty()) {
                ToastUtil.toastShortMessage(getString(R.string.choose_at_least_one_label))
            }else {
                feature(tagiselect(tags))
            }

        }
    }

    /**
     * Only positions 0 to 2 change the dots. Any later page leaves the indicators as they were.
     */
    private fun switchPoint(position: Int) {
        if (position == 0) {
            findViewById<TextView>(R.id.point1).isSelected = true
            findViewById<TextView>(R.id.point2).isSelected = false
            findViewById<TextView>(R.id.point3).isSelected = false
        } else if (position == 1) {
            findViewById<TextView>(R.id.point1).isSelected = false
            findViewById<TextView>(R.id.point2).isSelected = true
            findViewById<TextView>(R.id.point3).isSelected = false
        } else if (position == 2) {
            findViewById<TextView>(R.id.point1).isSelected = false
            findViewById<TextView>(R.id.point2).isSelected = false
            findViewById<TextView>(R.id.point3).isSelected = true
        }
    }




    /*loadData*/
    private fun loadData() {
        // Pages are built only for an ok response with non-null data. Otherwise, and on error, the
        // pager stays without an adapter.
        Api.getBaseModel().subscribe(this, Api.getApiService().featureAll(true),
            object : ObserverResponseListener<BaseResponse<MutableList<MutableList<TagsBean>>>> {
                override fun onNext(tagitems: BaseResponse<MutableList<MutableList<TagsBean>>>) {
                    if (tagitems.isOk() && tagitems.data != null) {
                     initData(tagitems.data)
                    }
                }

                override fun onError(e: ExceptionHandle.ResponeThrowable) {

                }
            })
    }
    /**
     * Submits the comma-joined tag ids. MainActivity opens only when the response is ok; a non-ok
     * response or an error leaves the user on this screen with no message.
     */
    private fun feature(ids: String){
        Api.getBaseModel().subscribe(this, Api.getApiService().feature(ids),
            object : ObserverResponseListener<BaseResponse<MutableList<ImageLabelInfo>>>{
                override fun onNext(imageLabelInfos: BaseResponse<MutableList<ImageLabelInfo>>) {
                    if (imageLabelInfos.isOk()) {
                            MainActivity.actionMain(this@CharacterTagsActivity)
                        }
                }

                override fun onError(e: ExceptionHandle.ResponeThrowable?) {
                }

            }, true, false)
    }

}
