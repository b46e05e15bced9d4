/*
 * Wraps the Tencent IM SDK and its UI kit to manage friends, group conversations by friend
 * relation, pin two fixed conversations and send one-to-one messages. Conversation grouping loads
 * the conversation list, passes every conversation id through the friend check, and buckets the
 * results by RelationType.value. Friend list queries share the lastGetFriendList timestamp: a
 * successful server fetch sets it, and a successful addFriend resets it to zero so the next query
 * goes back to the server. Every result arrives through a callback. Failed friend and conversation
 * calls are only logged, while sendC2CMessage reports false.
 */
package com.syratro.android.manager

import com.syratro.android.model.user.UserDao
import com.syratro.android.utils.logd
import com.syratro.android.utils.loge
import com.tencent.imsdk.TIMFriendshipManager
import com.tencent.imsdk.TIMValueCallBack
import com.tencent.imsdk.friendship.TIMCheckFriendResult
import com.tencent.imsdk.friendship.TIMFriend
import com.tencent.imsdk.friendship.TIMFriendCheckInfo
import com.tencent.imsdk.friendship.TIMFriendRequest
import com.tencent.imsdk.friendship.TIMFriendResult
import com.tencent.qcloud.tim.uikit.base.IUIKitCallBack
import com.tencent.qcloud.tim.uikit.modules.chat.C2CChatManagerKit
import com.tencent.qcloud.tim.uikit.modules.conversation.ConversationManagerKit
import com.tencent.qcloud.tim.uikit.modules.conversation.ConversationProvider
import com.tencent.qcloud.tim.uikit.modules.conversation.base.ConversationInfo
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo

/**
 * The constructor is private, so the only instance is the companion's instance; most operations
 * live in the companion and need no instance at all.
 */
class MessageManager private constructor() {

    /**
     * Maps raw SDK relation codes, listed in types, onto the app's own value; for example, SDK
     * code 2 gives STRANGER (value 0) and code 3 gives BOTH (value 2).
     */
    enum class RelationType(val value: Int, val types: Array<Int>) {
        STRANGER(0, arrayOf(0, 2)),
        MY(1, arrayOf(1)),
        BOTH(2, arrayOf(3));

        companion object {
            /**
             * Checks the entries in declaration order and returns the first whose types hold the
             * code; a code listed nowhere, such as 4, throws NoSuchElementException.
             */
            fun fromTIMRelationType(relationType: Int): RelationType {
                RelationType.values().forEach { rt ->
                    if (relationType in rt.types) return rt
                }
                throw NoSuchElementException("Array contains no element matching the predicate.")
            }

            /**
             * Reverse lookup by the app's value; fromValue(1) returns MY, and any value outside
             * 0..2 throws.
             */
            fun fromValue(value: Int): RelationType {
                RelationType.values().forEach { rt ->
                    if (rt.value == value) return rt
                }
                throw NoSuchElementException("Array contains no element matching the predicate.")
            }
        }
    }

    /**
     * Built again on each read from UserDao.prefix; a prefix of "p" gives "p_10000".
     */
    val serviceConversationId: String
        get() = UserDao.prefix + "_" + "10000"

    val systemConversationId = "uimeet"

    /**
     * The getter fetches the kit singleton on every access instead of keeping a reference.
     */
    private val managerKit: ConversationManagerKit
        get() = ConversationManagerKit.getInstance()

    /**
     * Marks both the fixed system conversation and the prefix-based service conversation as top.
     */
    fun setSystemConversationTop() {
        managerKit.setConversationTop(systemConversationId, true)
        managerKit.setConversationTop(serviceConversationId, true)
    }

    companion object {
        const val TAG = "MessageManager"

        /**
         * Created on first access, and the synchronized lazy mode ensures concurrent first callers
         * get the same instance.
         */
        val instance: MessageManager by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            MessageManager()
        }

        /**
         * Delivers a map from RelationType.value to the conversations with that relation; nothing
         * is delivered if loading or the friend check fails.
         */
        fun loadRelationConversationList(callback:(HashMap<Int, ArrayList<ConversationInfo>>) -> Unit) {
            ConversationManagerKit.getInstance().loadConversation(object : IUIKitCallBack {
                override fun onSuccess(data: Any?) {
                    logd(TAG, "loadRelationConversationList.onSuccess")
                    // Maps id to conversation so that check results, which carry only identifiers,
                    // can be turned back into conversations.
                    val conversationMap: HashMap<String, ConversationInfo> = HashMap<String, ConversationInfo>()
                    val provider: ConversationProvider = data as ConversationProvider
                    val map = HashMap<Int, ArrayList<ConversationInfo>>()
                    val conversationIds = ArrayList<String>()
                    provider.getDataSource().forEach {
                        conversationMap[it.id] = it
                        conversationIds.add(it.id)
                    }
                    // All conversation ids are checked in one batch request.
                    checkFriendsByImIds(conversationIds) {
                        it?.forEach {
                            val rt = MessageManager.RelationType.fromTIMRelationType(it.resultType)
                            // A bucket exists only for relation values that occur, so callers
                            // cannot assume all three keys are present.
                            if (!map.containsKey(rt.value)) {
                                map[rt.value] = ArrayList<ConversationInfo>()
                            }
                            map[rt.value]?.add(conversationMap[it.identifier]!!)
                        }
                        // Runs only after every result has been grouped; a null result list yields
                        // an empty map.
                        callback.invoke(map)
                    }

                }

                override fun onError(module: String?, errCode: Int, errMsg: String?) {
                    logd(TAG, "loadRelationConversationList.onError: $module, $errCode, $errMsg")
                }
            })

        }

        fun wrapUserId(userId: Int): String = UserDao.getUserImIdById(userId)

        /**
         * Accepts only ids with exactly one underscore: "p_42" gives 42, while "42" or "a_b_42"
         * gives 0, and "p_x" logs the parse error and also gives 0.
         */
        fun unwrapIdentifier(userIdentifier: String): Int {
            val result = userIdentifier.split('_')
            if (result.size == 2) {
                try {
                    return result[1].toInt()
                } catch (e: NumberFormatException) {
                    loge(TAG, "unwrapIdentifier.onError", e)
                }
            }
            return 0
        }

        /**
         * Friends whose identifiers do not unwrap come through as 0.
         */
        fun getFriendIdList(callback:(List<Int>) -> Unit) {
            queryFriendList {
                val ids = it!!.map {  unwrapIdentifier(it.identifier) }
                callback.invoke(ids)
            }
        }

        fun getFriendIdentifierList(callback: (List<String>) -> Unit) {
            queryFriendList {
                callback.invoke(it!!.map { it.identifier })
            }
        }

        /**
         * Time in milliseconds of the last successful server fetch; zero forces the next query to
         * go to the server.
         */
        var lastGetFriendList: Long = 0

        /**
         * Uses the SDK's local list only within one hour (3600 * 1000 ms) of the last fetch and
         * only if that list is non-empty; at 30 minutes with cached friends it answers without a
         * request, and at 61 minutes it fetches again.
         */
        fun queryFriendList(callback:(List<TIMFriend>?) -> Unit) {
            if (lastGetFriendList + 3600 * 1000 < System.currentTimeMillis()) getFriendList(callback)
            else {
                val cached: List<TIMFriend> = TIMFriendshipManager.getInstance().queryFriendList()
                if (cached.size > 0) {
                    callback(cached)
                } else {
                    getFriendList(callback)
                }
            }
        }

        fun getFriendList(callback:(List<TIMFriend>?) -> Unit) {
            logd(TAG, "getFriendList")
            TIMFriendshipManager.getInstance().getFriendList(object : TIMValueCallBack<List<TIMFriend>> {
                override fun onSuccess(p0: List<TIMFriend>?) {
                    logd(TAG, "getFriendList.onSuccess")
                    // The stamp is set before the callback runs, so a query made inside the
                    // callback can already use the cache.
                    lastGetFriendList = System.currentTimeMillis()
                    callback.invoke(p0)
                }

                override fun onError(p0: Int, p1: String?) {
                    loge(TAG, "getFriendList.onError: $p0, $p1")
                }
            })
        }

        /**
         * Converts app user ids into IM identifiers before checking; checkType is left at its
         * default here.
         */
        fun checkFriends(uids:List<Int>, callback:(List<TIMCheckFriendResult>?) -> Unit) {
            logd(TAG, "checkFriends: $uids")
            val ids = ArrayList<String>()
            uids.forEach { ids.add(wrapUserId(it)) }
            val checkInfo = TIMFriendCheckInfo().apply {
                users.addAll(ids)
            }
            checkFriends(checkInfo, callback)
        }

        fun checkFriendsByImIds(identifiers:List<String>, callback:(List<TIMCheckFriendResult>?) -> Unit) {
            logd(TAG, "checkFriends: $identifiers")
            val checkInfo = TIMFriendCheckInfo().apply {
                // Unlike the Int-based overload, this one sets checkType explicitly, so the two
                // overloads can send different check requests.
                checkType = 2
                users.addAll(identifiers)
            }
            checkFriends(checkInfo, callback)
        }

        fun checkFriends(checkInfo: TIMFriendCheckInfo, callback:(List<TIMCheckFriendResult>?) -> Unit) {
            logd(TAG, "checkFriends: $checkInfo")
            TIMFriendshipManager.getInstance().checkFriends(checkInfo, object : TIMValueCallBack<List<TIMCheckFriendResult>> {
                override fun onSuccess(p0: List<TIMCheckFriendResult>?) {
                    logd(TAG, "checkFriends.onSuccess")
                    callback.invoke(p0)
                }

                override fun onError(p0: Int, p1: String?) {
                    loge(TAG, "checkFriends.onError: $p0, $p1")
                }
            })
        }

        /**
         * Sends one independent request per id, so the callback fires once for each add that
         * succeeds.
         */
        fun addFriends(userIds:List<Int>, callback:(TIMFriendResult?) -> Unit) {
            userIds.forEach { addFriend(it, callback) }
        }

        fun addFriend(userId: Int, callback: (TIMFriendResult?) -> Unit) {
            addFriend(wrapUserId(userId), callback)
        }

        fun addFriend(wrappedUserId: String, callback: (TIMFriendResult?) -> Unit) {
            val request = TIMFriendRequest(wrappedUserId)
            TIMFriendshipManager.getInstance().addFriend(request, object : TIMValueCallBack<TIMFriendResult> {
                override fun onSuccess(p0: TIMFriendResult?) {
                    logd(TAG, "addFriend.onSuccess")
                    // Clearing the timestamp makes the next queryFriendList refetch, so the new
                    // friend shows up.
                    lastGetFriendList = 0
                    callback(p0)
                }

                override fun onError(p0: Int, p1: String?) {
                    loge(TAG, "addFriend.onError: $p0, $p1")
                }
            })
        }

        /**
         * retry is passed straight to the kit; the callback gets true on success and false on any
         * error.
         */
        fun sendC2CMessage(message: MessageInfo, retry:Boolean, callback:(Boolean) -> Unit) {
            logd(TAG, "sendC2CMessage: ${message.id}, $retry")
            C2CChatManagerKit.getInstance().sendMessage(message, retry,object: IUIKitCallBack {
                override fun onSuccess(data: Any?) {
                    logd(TAG, "sendC2CMessage.onSuccess: ${message.id}, $retry")
                    callback.invoke(true)
                }

                override fun onError(module: String?, errCode: Int, errMsg: String?) {
                    logd(TAG, "sendC2CMessage.onError: ${message.id}, module: $module, errCode: $errCode, errMsg: $errMsg")
                    callback.invoke(false)
                }
            })
        }
    }

}
