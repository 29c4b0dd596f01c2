package h9

import android.util.Log

object a_2 {
    fun a(message: String) = Log.i("Hijri", message)
}
