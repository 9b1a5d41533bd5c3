package kotlin.coroutines

import i3.p_2
import java.io.Serializable
import q3.n_2

/** A context made of a left context [h] and one more element [i]. */
class b_2(@JvmField val h: h_2, @JvmField val i: f_2) : h_2, Serializable {

    /**
     * Comparing by identity with i_2.h returns this unchanged and skips the fold.
     */
    override fun d(context: h_2): h_2 {
        if (context === i_2.h) {
            return this
        }
        return context.i(this, n_2(7)) as h_2
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is b_2) {
            return false
        }
        // count the elements of both contexts first
        var otherSize = 2
        var otherNode: b_2 = other
        while (true) {
            otherNode = otherNode.h as? b_2 ?: break
            otherSize++
        }
        var size = 2
        var node: b_2 = this
        while (true) {
            node = node.h as? b_2 ?: break
            size++
        }
        // Equal counts plus every element of this found in other means both hold the same
        // elements, in any order.
        if (otherSize != size) {
            return false
        }
        // every element of this context must be found in the other one
        node = this
        while (true) {
            val element = node.i
            if (other.w(element.key) != element) {
                return false
            }
            val left = node.h
            if (left !is b_2) {
                // The innermost left is a single element and must be checked as well.
                val last = left as f_2
                return other.w(last.key) == last
            }
            node = left
        }
    }

    override fun hashCode(): Int {
        // Summing down the chain makes the hash ignore element order, matching equals.
        return h.hashCode() + i.hashCode()
    }

    override fun i(o: Any?, p: p_2): Any? {
        return p.g(h.i(o, p), i)
    }

    override fun q(key: g_2): h_2 {
        if (i.w(key) != null) {
            return h
        }
        val newLeft = h.q(key)
        return when {
            // Reusing this or returning i alone avoids building a new node when nothing or only
            // the left side changes.
            newLeft === h -> this
            newLeft === i_2.h -> i
            else -> b_2(newLeft, i)
        }
    }

    override fun toString(): String {
        return "[" + (i("", n_2(6)) as String) + "]"
    }

    override fun w(key: g_2): f_2? {
        // Walks iteratively so lookup depth does not grow the stack.
        var cur: b_2 = this
        while (true) {
            val found = cur.i.w(key)
            if (found != null) {
                return found
            }
            val left = cur.h
            if (left !is b_2) {
                return left.w(key)
            }
            cur = left
        }
    }
}
