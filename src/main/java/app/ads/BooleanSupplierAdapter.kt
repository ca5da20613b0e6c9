package app.ads

import v7.a_2

class BooleanSupplierAdapter(private val function: a_2<*>) : r0.b_2.b_3, w7.h_2 {
    override fun a(): l7.c_2<*> {
        return function
    }

    override fun b(): Boolean {
        // The cast throws ClassCastException if the wrapped function returns a non-Boolean.
        return function.a() as Boolean
    }

    /**
     * Equality and hashCode both follow the wrapped function.
     */
    override fun equals(other: Any?): Boolean {
        if (other is r0.b_2.b_3 && other is w7.h_2) {
            return a() == other.a()
        }
        return false
    }

    override fun hashCode(): Int {
        return a().hashCode()
    }
}
