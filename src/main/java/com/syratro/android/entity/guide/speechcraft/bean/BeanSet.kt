/*
 * Keeps entries in memory, grouped by pool number, and mirrors each change to the LitePal database
 * in the background. Every BeanSet, including one returned by load, starts an async read of all
 * stored Bean rows when it is built, so its pools can still be empty right after construction.
 * initBody turns a header line plus text lines into new saved beans. random draws one bean and
 * deletes it. clear wipes both the pools and the table, and resetVersion stores the set's version.
 */
package com.syratro.android.entity.guide.speechcraft.bean

import com.syratro.android.entity.guide.speechcraft.Speechcraft
import com.syratro.android.utils.LitePalUtils
import com.syratro.android.utils.logd
import java.util.Hashtable
import java.util.concurrent.CopyOnWriteArrayList
import org.litepal.LitePal
import org.litepal.annotation.Column
import org.litepal.crud.LitePalSupport
import org.litepal.crud.callback.FindMultiCallback
import org.litepal.crud.callback.SaveCallback
import org.litepal.crud.callback.UpdateOrDeleteCallback

class BeanSet(): LitePalSupport() {
    companion object {
        // 加载语料集，涉及异步加载数据库
        fun load(): BeanSet {
            logd(Speechcraft.TAG, "BeanSet.load")
            var set: BeanSet? = LitePalUtils.loadSpeechcraftBeanSet()
            // When the utility returns null, a new set with version 0 is returned; it still loads
            // the stored beans.
            if (set != null) {
                return set
            }

            return BeanSet()
        }
    }

    var version: Int = 0

    /**
     * Not a column; the pools are rebuilt from the Bean table each time a set is built.
     */
    @Column(ignore = true)
    var beans: Hashtable<Int, CopyOnWriteArrayList<Bean>> = Hashtable()

    init {
        // 初始化语料，异步读取数据库
        initBeans()
    }

    // 初始化语料
    private fun initBeans() {
        // 读取数据库里的所有语料，保存到 beans 里
        LitePal.findAllAsync<Bean>(Bean::class.java)
            .listen(object : FindMultiCallback<Bean> {
                override fun onFinish(all: MutableList<Bean>) {

                    all.forEach {
                        // save is false because these rows already exist; saving them would write
                        // them again.
                        add(it, false)
                    }
                }
            })
    }

    /**
     * The split header holds the type first, then an optional pool number and an optional count.
     * For example, parts Text, 2, 3 with five text lines shuffle the lines and add three Text
     * beans to pool 2 with indices 1 to 3.
     */
    fun initBody(body: List<String>) {
        logd(Speechcraft.TAG, "BeanSet.initBody")
        // body must hold at least the header line, since body[0] throws on an empty list.
        var bodyPos = 0
        // 获取语料类型
        var cap = body[bodyPos]
        if (cap.startsWith("#")) {
            cap = cap.trim(*charArrayOf())
            cap = cap.trim()
        }

        // 动态语料列表
        val texts = body.subList(1, body.size).toMutableList()

        // 解析 cap
        val cond = cap.split(*charArrayOf())
        // Without a positive count, every text line becomes a bean in file order.
        var num = texts.size
        var pool = Bean.Pool.GENERIC.value
        if (cond.size > 1) {
            val pool_str = cond[1]
            // toInt throws NumberFormatException when the pool part is not a number.
            pool = pool_str.toInt()
        }
        if (cond.size > 2 && cond[2].toInt() > 0) {
            val num_str = cond[2]
            num = num_str.toInt()
            texts.shuffle()
        }

        // Indices start at 1, and the count must not exceed the number of text lines, or
        // texts[i-1] is out of range.
        for (i in 1..num) {
            add(Bean(cond[0], pool, i, texts[i-1]))
        }
    }

    fun add(bean: Bean, save: Boolean = true) {
        // The pool's list is created on first use. Duplicates are not checked, so adding the same
        // bean twice stores it twice.
        if (!beans.containsKey(bean.pool)) {
            beans[bean.pool] = CopyOnWriteArrayList()
        }
        beans[bean.pool]?.add(bean)
        if (save) {
            // The bean is already in memory whatever the outcome of this background save.
            bean.saveAsync().listen(object : SaveCallback {
                override fun onFinish(success: Boolean) {
                }
            })
        }
    }

    fun clear() {
        beans.clear()
        // The version is reset in memory only here; resetVersion is what stores a version.
        version = 0
        LitePal.deleteAllAsync(Bean::class.java).listen(object : UpdateOrDeleteCallback {
            override fun onFinish(rowsAffected: Int) {
            }
        })
    }

    fun resetVersion(version: Int) {
        this.version = version
        saveOrUpdateAsync().listen(object : SaveCallback {
            override fun onFinish(success: Boolean) {
            }
        })
    }

    // 随机取一条动态语料，取出后从语料池和数据库中删除；语料池为空时返回 null
    fun random(pool: Bean.Pool): Bean? {
        logd(Speechcraft.TAG, "BeanSet.random")
        // takeIf stops random() from throwing NoSuchElementException on an empty list.
        val bean = beans[pool.value]?.takeIf { it.isNotEmpty() }?.random()
        if (bean != null) {
            logd(Speechcraft.TAG, "BeanSet.random: $bean")
            // Removing from memory first stops the bean from being drawn again before the row
            // delete finishes.
            beans[pool.value]?.remove(bean)
            bean.deleteAsync().listen(object : UpdateOrDeleteCallback {
                override fun onFinish(rowsAffected: Int) {
                }
            })
        }
        return(bean)
    }

}
