// Stand-in for the app's backend: the explore side (articles and comments, questions and answers,
// danmaku, tags, gifts, photo wall, profile views, stored texts, mail about one's articles,
// recommendations by shared tags), kept in memory.
package server

import com.google.gson.JsonObject
import server.Backend.Companion.i
import server.Backend.Companion.l
import server.Backend.Companion.s
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

internal class Feed(private val profile: (Long) -> Backend.Account?, private val everyone: () -> Collection<Backend.Account>,
                    private val notice: (uid: Long, proto: Int, content: Any) -> Unit) {

    class Article(val id: Int, val uid: Long, val content: String, val media: List<String>, val mediaType: Int, val isAnony: Int, val time: Long) {
        val likes = HashSet<Long>()
        var rewarded = false // the author got the DYNAMIC_BEAN reward for DYNAMIC_LIKES likes
    }

    class Comment(val id: Int, val articleId: Int, val uid: Long, val content: String, val parentId: Int, val parentUid: Long, val time: Long)

    class Question(val id: Int, val uid: Long, val content: String, val time: Long) {
        val likes = HashSet<Long>()
        var views = 0
    }

    class Answer(val id: Int, val questionId: Int, val uid: Long, val content: String, val quoteContent: String, val time: Long) {
        val likes = HashSet<Long>()
    }

    class Danma(val id: Int, val uid: Long, val content: String, val time: Long) {
        var views = 0
    }

    /** Mail to an article's author: mailType 1 a comment, 2 a like. */
    class Mail(val id: Int, val uid: Long, val content: String, val from: Long, val articleId: Int, val mediaUrl: String, val mailType: Int, val isAnony: Int) {
        var isRead = 0
    }

    private val articles = ArrayList<Article>()
    private val comments = ArrayList<Comment>()
    private val questions = ArrayList<Question>()
    private val answers = ArrayList<Answer>()
    private val danmaku = ArrayList<Danma>()
    private val tags = listOf("音乐", "电影", "旅行", "美食", "运动", "游戏", "读书", "摄影", "宠物", "动漫", "健身", "科技")
    private val userTags = HashMap<Long, MutableSet<Int>>()
    private val gifts = listOf("鲜花" to 1, "咖啡" to 5, "蛋糕" to 10, "跑车" to 100)
    private val stored = HashMap<Long, MutableList<Pair<String, Long>>>()
    private val profileViews = HashMap<Long, Int>()
    private val mails = ArrayList<Mail>()
    private var nextId = 1

    fun route(path: String, q: JsonObject, me: Backend.Account): MutableMap<String, Any?>? = when (path) {
        "/article/set" -> {
            val media = q.getAsJsonArray("media")?.map { it.asString }.orEmpty()
            articles.add(Article(nextId++, me.id, q.s("content"), media, q.i("mediaType"), q.i("isAnony"), now()))
            ok()
        }
        "/article/getPublicArticleList", "/article/getPublicArticleListV2" ->
            ok("articleVos" to page(articles, q.i("preId"), q.i("pageSize", 20)) { it.id }.map { articleVo(me, it) })
        "/article/getArticleListByUid" ->
            ok("articleVos" to page(articles.filter { it.uid == q.l("targetUid") }, q.i("preId"), q.i("pageSize", 20)) { it.id }.map { articleVo(me, it) })
        "/article/getArticleDetail" -> ok("articleVo" to articleVo(me, article(q.i("articleId"))))
        "/article/delArticle" -> {
            val a = article(q.i("id"))
            if (a.uid != me.id) throw Backend.Fail(1, "not your article")
            articles.remove(a); comments.removeAll { it.articleId == a.id }
            ok()
        }
        "/article/setArticleLike" -> {
            val a = article(q.i("id"))
            if (q.i("isLike") == 1 && a.likes.add(me.id)) mail(a, me, "${me.nick}赞了你的动态", 2)
            if (q.i("isLike") != 1) a.likes.remove(me.id)
            if (a.likes.size >= Wallet.DYNAMIC_LIKES && !a.rewarded) profile(a.uid)?.let { it.bean += Wallet.DYNAMIC_BEAN; a.rewarded = true }
            ok()
        }
        "/article/getMailList" -> {
            val mine = mails.filter { it.uid == me.id }
            ok("unreadCount" to mine.count { it.isRead == 0 }, "mailBoxVos" to page(mine, q.i("preId"), q.i("pageSize", 20)) { it.id }.map {
                mapOf("content" to it.content, "isRead" to it.isRead, "headImg" to (profile(it.from)?.headImg ?: ""), "mediaUrl" to it.mediaUrl,
                    "mailId" to it.id, "relationId" to it.articleId, "relationUid" to it.from, "mailType" to it.mailType, "isAnony" to it.isAnony)
            })
        }
        "/article/setMailReaded" -> {
            (mails.firstOrNull { it.id == q.i("mailId") && it.uid == me.id } ?: throw Backend.Fail(1, "no mail ${q.i("mailId")}")).isRead = 1
            ok()
        }
        "/tag/recommendUserV2" -> recommend(me, q)
        "/account/getSysRecommendUser" -> {
            // someone who shares a tag with me, each of them once
            val u = candidates(me, emptyList()).firstOrNull { it.second.isNotEmpty() && sysRecommended.add(me.id to it.first.id) }?.first
            ok("showRecommed" to if (u == null) 0 else 1, "title" to "为你推荐", "recommUser" to u?.let {
                mapOf("id" to it.id, "nick" to it.nick, "headImg" to it.headImg, "sex" to it.sex, "birthday" to it.birthday, "username" to it.username, "noteNick" to "")
            })
        }
        "/article/getDynamicLst" -> dynamics(me, q)
        "/article/getCommentList" -> {
            val list = comments.filter { it.articleId == q.i("articleId") && it.id > q.i("preId") }
            ok("commentVos" to list.take(q.i("pageSize", 20)).map { commentVo(it) })
        }
        "/article/addComment" -> {
            val a = article(q.i("articleId"))
            val c = Comment(nextId++, a.id, me.id, need(q, "content"), q.i("parentCommentId"), q.l("parentCommentUid"), now())
            comments.add(c)
            mail(a, me, "${me.nick}评论了你：${c.content}", 1)
            ok("commentId" to c.id)
        }
        "/article/delComment" -> {
            val c = comments.firstOrNull { it.id == q.i("commentId") } ?: throw Backend.Fail(1, "no comment ${q.i("commentId")}")
            if (c.uid != me.id && articles.firstOrNull { it.id == c.articleId }?.uid != me.id) throw Backend.Fail(1, "not your comment")
            comments.remove(c)
            ok("commentId" to c.id)
        }
        "/questionanswer/addQuestion" -> { questions.add(Question(nextId++, me.id, need(q, "content"), now())); ok() }
        "/questionanswer/getQuestionLst" -> ok("questionAndAnswerVos" to page(questions, q.i("preId"), q.i("pageSize", 20)) { it.id }.map { qaVo(me, it) })
        "/questionanswer/getMyQuestionLst" ->
            ok("questionAndAnswerVos" to page(questions.filter { it.uid == me.id }, q.i("preId"), q.i("pageSize", 20)) { it.id }.map { qaVo(me, it) })
        "/questionanswer/getQuestionItem" -> ok("questionAndAnswerVo" to qaVo(me, question(q.i("questionId"))))
        "/questionanswer/getQuestionInfo" -> questionInfo(me, q)
        "/questionanswer/addAnswer" -> {
            val qu = question(q.i("questionId"))
            val a = Answer(nextId++, qu.id, me.id, need(q, "content"), q.s("quoteContent"), now())
            answers.add(a)
            ok("answerId" to a.id)
        }
        "/questionanswer/setAnswerLike" -> {
            val a = answers.firstOrNull { it.id == q.i("answerId") } ?: throw Backend.Fail(1, "no answer ${q.i("answerId")}")
            if (q.i("isLike") == 1) a.likes.add(me.id) else a.likes.remove(me.id)
            ok()
        }
        "/questionanswer/delQuestion" -> {
            val qu = question(q.i("questionId"))
            if (qu.uid != me.id) throw Backend.Fail(1, "not your question")
            questions.remove(qu); answers.removeAll { it.questionId == qu.id }
            ok()
        }
        "/questionanswer/addViewCount" -> { question(q.i("questionId")).views++; ok() }
        "/rainbroadcast/add" -> {
            val d = Danma(nextId++, me.id, need(q, "content"), now())
            danmaku.filter { it.uid != me.id && similar(it.content, d.content) }.distinctBy { it.uid }.forEach { o ->
                notice(me.id, 2007, rainMatch(o))
                notice(o.uid, 2007, rainMatch(d))
            }
            danmaku.add(d)
            ok()
        }
        "/rainbroadcast/listinfo" -> rain(q)
        "/rainbroadcast/clickitem" -> { danma(q.i("infoId")).views++; ok() }
        "/rainbroadcast/delitem" -> {
            val d = danma(q.i("infoId"))
            if (d.uid != me.id) throw Backend.Fail(1, "not your danmaku")
            danmaku.remove(d)
            ok()
        }
        "/rainbroadcast/getbroadcastinfolistbyuid" -> ok("list" to danmaku.filter { it.uid == q.l("uid") }.reversed().take(q.i("pageSize", 20))
            .map { mapOf("sendContent" to it.content, "createTime" to date(it.time), "viewCount" to it.views, "isHot" to hot(it), "id" to it.id) })
        "/tag/getAll" -> ok("tags" to tags.mapIndexed { i, n -> tagVo(i + 1, n, me.id) }, "sex" to me.sex)
        "/tag/getTagsByUid" -> ok("tags" to userTags[q.l("uid")].orEmpty().sorted().map { tagVo(it, tags[it - 1], q.l("uid")) },
            "sex" to (profile(q.l("uid"))?.sex ?: 0))
        "/tag/add", "/tag/remove" -> {
            val id = q.i("id")
            if (id !in 1..tags.size) throw Backend.Fail(1, "no tag $id")
            val mine = userTags.getOrPut(me.id) { HashSet() }
            if (path == "/tag/add") mine.add(id) else mine.remove(id)
            ok()
        }
        "/gift/list" -> ok("requiredMsgNum" to Wallet.GIFT_REPLIES, "giftInfoVos" to gifts.mapIndexed { i, (n, c) -> mapOf("id" to i + 1, "name" to n, "url" to "", "douCount" to c) })
        "/account/saveMyPhotos" -> {
            me.myPhotos.clear(); q.getAsJsonArray("myPhotos")?.forEach { me.myPhotos.add(it.asString) }
            ok()
        }
        "/account/viewaccountdetail" -> { profileViews[q.l("targetUid")] = (profileViews[q.l("targetUid")] ?: 0) + 1; ok() }
        "/account/getviewaccount" -> ok("viewCount" to (profileViews[q.l("targetUid")] ?: 0), "giftCount" to 0)
        "/account/addStoreContent" -> { stored.getOrPut(me.id) { ArrayList() }.add(need(q, "content") to now()); ok() }
        "/account/getStoreContentLst" -> ok("storeLst" to stored[me.id].orEmpty().reversed().take(q.i("pageSize", 20))
            .map { mapOf("content" to it.first, "dateStr" to date(it.second)) })
        else -> null
    }

    fun gift(id: Int): Pair<String, Int>? = gifts.getOrNull(id - 1)

    private fun mail(a: Article, from: Backend.Account, content: String, mailType: Int) {
        if (a.uid == from.id) return
        mails.add(Mail(nextId++, a.uid, content, from.id, a.id, a.media.firstOrNull().orEmpty(), mailType, a.isAnony))
        notice(a.uid, 2008, mapOf("unreadCount" to mails.count { it.uid == a.uid && it.isRead == 0 }))
    }

    private fun norm(t: String) = t.filter { it.isLetterOrDigit() }.lowercase()

    /** Same text once punctuation and case are dropped, or one holds the other (2+ characters). */
    private fun similar(x: String, y: String): Boolean {
        val a = norm(x); val b = norm(y)
        return a.length >= 2 && b.length >= 2 && (a.contains(b) || b.contains(a))
    }

    private fun rainMatch(d: Danma): Map<String, Any?> {
        val a = profile(d.uid)
        return mapOf("uid" to d.uid, "headImg" to (a?.headImg ?: ""), "username" to (a?.username ?: ""), "nick" to (a?.nick ?: ""),
            "sex" to (a?.sex ?: 0), "targetcontent" to d.content)
    }

    /** (user, recommended user): each is recommended to a user once. */
    private val sysRecommended = HashSet<Pair<Long, Long>>()

    /** Other filled-in users with the tags they share with me (or with the wanted tags), most shared first. */
    private fun candidates(me: Backend.Account, wanted: List<Int>): List<Pair<Backend.Account, List<Int>>> {
        val want = wanted.ifEmpty { userTags[me.id].orEmpty().toList() }
        return everyone().filter { it.id != me.id && it.isFill == 0 }
            .map { it to userTags[it.id].orEmpty().filter { t -> t in want }.sorted() }
            .sortedByDescending { it.second.size }
    }

    /** Pages run on round the candidate list, so each page is full while anyone is there. */
    private fun recommend(me: Backend.Account, q: JsonObject): MutableMap<String, Any?> {
        val wanted = q.getAsJsonArray("customTagIds")?.mapNotNull { it.asString.toIntOrNull() }.orEmpty()
        val list = candidates(me, wanted)
        val size = q.i("pageSize", 20)
        val start = (maxOf(q.i("pageIndex", 1), 1) - 1) * size
        return ok("recommendUsers" to if (list.isEmpty()) emptyList() else (0 until size).map { list[(start + it) % list.size] }.map { (a, shared) ->
            val reason = when {
                shared.isNotEmpty() -> mapOf("recommendTitle" to "共同标签", "recommendContent" to shared.joinToString("、") { tags[it - 1] })
                userTags[a.id].orEmpty().isNotEmpty() -> mapOf("recommendTitle" to "TA的标签", "recommendContent" to userTags[a.id]!!.sorted().joinToString("、") { tags[it - 1] })
                else -> mapOf("recommendTitle" to "新朋友", "recommendContent" to "${a.nick}还没有选标签，打个招呼吧")
            }
            mapOf("accountId" to a.id, "headImg" to a.headImg, "nickname" to a.nick, "sex" to a.sex, "marchedReason" to listOf(reason))
        })
    }

    private fun <T> page(list: List<T>, preId: Int, size: Int, id: (T) -> Int): List<T> =
        list.filter { preId <= 0 || id(it) < preId }.sortedByDescending(id).take(size)

    private fun article(id: Int) = articles.firstOrNull { it.id == id } ?: throw Backend.Fail(1, "no article $id")
    private fun question(id: Int) = questions.firstOrNull { it.id == id } ?: throw Backend.Fail(1, "no question $id")
    private fun danma(id: Int) = danmaku.firstOrNull { it.id == id } ?: throw Backend.Fail(1, "no danmaku $id")
    private fun hot(d: Danma) = if (d.views >= 10) 1 else 0

    private fun author(uid: Long): Map<String, Any?> {
        val a = profile(uid)
        return mapOf("uid" to uid, "nick" to (a?.nick ?: ""), "username" to (a?.username ?: ""), "headImg" to (a?.headImg ?: ""), "sex" to (a?.sex ?: 0))
    }

    private fun articleVo(me: Backend.Account, a: Article): Map<String, Any?> = author(a.uid) + mapOf(
        "id" to a.id, "content" to a.content, "media" to a.media, "mediaType" to a.mediaType, "likeCount" to a.likes.size,
        "haveLiked" to if (me.id in a.likes) 1 else 0, "createTime" to date(a.time), "answerCount" to comments.count { it.articleId == a.id },
        "isAnony" to a.isAnony, "hight" to 0, "imgeHight" to 0)

    private fun dynamics(me: Backend.Account, q: JsonObject): MutableMap<String, Any?> {
        val uid = q.l("targetUid")
        val items = articles.filter { it.uid == uid }.map { a ->
            articleVo(me, a) + mapOf("sendContent" to "", "viewCount" to 0, "isHot" to 0, "createTimeStr" to date(a.time), "dynamicType" to 1)
        } + questions.filter { it.uid == uid }.map { qu ->
            author(uid) + mapOf("id" to qu.id, "sendContent" to qu.content, "viewCount" to qu.views, "isHot" to 0, "content" to qu.content,
                "media" to listOf<String>(), "mediaType" to 0, "likeCount" to qu.likes.size, "haveLiked" to if (me.id in qu.likes) 1 else 0,
                "createTime" to date(qu.time), "createTimeStr" to date(qu.time), "dynamicType" to 2, "answerCount" to answers.count { it.questionId == qu.id })
        } + danmaku.filter { it.uid == uid }.map { d ->
            author(uid) + mapOf("id" to d.id, "sendContent" to d.content, "viewCount" to d.views, "isHot" to hot(d), "content" to d.content,
                "media" to listOf<String>(), "mediaType" to 0, "likeCount" to 0, "haveLiked" to 0, "createTime" to date(d.time),
                "createTimeStr" to date(d.time), "dynamicType" to 3, "answerCount" to 0)
        }
        val start = q.s("startTime").toIntOrNull() ?: 0
        return ok("dynamicItemVos" to page(items, start, q.i("pageSize", 20)) { it["id"] as Int })
    }

    private fun commentVo(c: Comment): Map<String, Any?> {
        val cur = profile(c.uid)
        val parent = if (c.parentUid > 0) profile(c.parentUid) else null
        return mapOf("commentId" to c.id, "content" to c.content, "createTime" to date(c.time), "parentCommentId" to c.parentId,
            "parentUid" to (parent?.id ?: 0), "parentNick" to (parent?.nick ?: ""), "parentHeadImg" to (parent?.headImg ?: ""),
            "parentSex" to (parent?.sex?.toString() ?: ""), "parentUserName" to (parent?.username ?: ""), "curUid" to c.uid,
            "curNick" to (cur?.nick ?: ""), "curHeadImg" to (cur?.headImg ?: ""), "curSex" to (cur?.sex ?: 0), "curUserName" to (cur?.username ?: ""))
    }

    private fun accountVo(uid: Long): Map<String, Any?> {
        val a = profile(uid)
        return mapOf("id" to uid, "nick" to (a?.nick ?: ""), "headImg" to (a?.headImg ?: ""), "sex" to (a?.sex ?: 0))
    }

    private fun questionRecord(me: Backend.Account, qu: Question) = mapOf(
        "record" to mapOf("id" to qu.id, "myContent" to qu.content, "likeCount" to qu.likes.size, "viewCount" to qu.views,
            "answerCount" to answers.count { it.questionId == qu.id }, "quoteContent" to ""),
        "isLike" to if (me.id in qu.likes) 1 else 0, "accountVo" to accountVo(qu.uid))

    private fun answerRecord(me: Backend.Account, a: Answer) = mapOf(
        "record" to mapOf("id" to a.id, "myContent" to a.content, "likeCount" to a.likes.size, "viewCount" to 0, "answerCount" to 0,
            "quoteContent" to a.quoteContent),
        "isLike" to if (me.id in a.likes) 1 else 0, "accountVo" to accountVo(a.uid))

    private fun hotAnswer(qu: Question) = answers.filter { it.questionId == qu.id }.maxByOrNull { it.likes.size }

    private fun qaVo(me: Backend.Account, qu: Question) =
        mapOf("questionRecord" to questionRecord(me, qu), "answerRecord" to hotAnswer(qu)?.let { answerRecord(me, it) })

    /** First page: the question, then its most liked answer, then the newest answers; later pages go on by id. */
    private fun questionInfo(me: Backend.Account, q: JsonObject): MutableMap<String, Any?> {
        val qu = question(q.i("questionId"))
        val size = q.i("pageSize", 10)
        val hot = if (q.l("preId") == 0L) hotAnswer(qu) else answers.firstOrNull { it.id == q.i("hotAnswerId") }
        val rest = answers.filter { it.questionId == qu.id && it !== hot && (q.l("preId") == 0L || it.id < q.l("preId")) }.sortedByDescending { it.id }
        val list = if (q.l("preId") == 0L) listOf(questionRecord(me, qu)) + listOfNotNull(hot?.let { answerRecord(me, it) }) + rest.take(size).map { answerRecord(me, it) }
                   else rest.take(size).map { answerRecord(me, it) }
        return ok("questionAnswerRecordVos" to list)
    }

    /** regionLst holds the [low, high] id ranges the client has already shown; only newer or unseen items come back. */
    private fun rain(q: JsonObject): MutableMap<String, Any?> {
        var regions = q.getAsJsonArray("regionLst")?.mapNotNull { r -> r.asJsonArray.map { it.asInt }.takeIf { it.size == 2 } }.orEmpty()
        fun unseen() = danmaku.filter { d -> regions.none { d.id in it[0]..it[1] } }.sortedByDescending { it.id }
        if (unseen().isEmpty()) regions = emptyList()
        val items = unseen().take(q.i("pageSize", 20))
        if (items.isNotEmpty()) regions = regions + listOf(listOf(items.minOf { it.id }, items.maxOf { it.id }))
        val infos = items.map { d ->
            val a = profile(d.uid)
            mapOf("id" to d.id, "accountId" to d.uid, "sex" to (a?.sex ?: 0), "sendContent" to d.content, "headImg" to (a?.headImg ?: ""),
                "nick" to (a?.nick ?: ""), "username" to (a?.username ?: ""), "viewCount" to d.views, "isHot" to hot(d))
        }
        return ok("rainBroadcastInfosVo" to mapOf("lstRegion" to regions, "rainBroadcastInfos" to infos))
    }

    fun myTags(uid: Long) = userTags[uid].orEmpty().sorted().map { tagVo(it, tags[it - 1], uid) }

    private fun tagVo(id: Int, name: String, uid: Long) = mapOf("id" to id, "name" to name, "isMyTag" to if (id in userTags[uid].orEmpty()) "1" else "0")

    private fun need(q: JsonObject, key: String) = q.s(key).ifEmpty { throw Backend.Fail(1, "$key is missing") }

    private fun ok(vararg pairs: Pair<String, Any?>): MutableMap<String, Any?> = linkedMapOf(*pairs)

    private fun now() = System.currentTimeMillis()

    private fun date(t: Long) = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Date(t))
}
