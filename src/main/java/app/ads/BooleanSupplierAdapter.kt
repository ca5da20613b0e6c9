/*
 * Adapts a Kotlin no-argument function to Java's BooleanSupplier, casting its result to Boolean
 * and basing equality and hashing on that function.
 */
package app.ads

import java.util.function.BooleanSupplier
import kotlin.jvm.internal.FunctionAdapter

class BooleanSupplierAdapter(private val function: Function0<*>) : BooleanSupplier, FunctionAdapter {
    override fun getFunctionDelegate(): Function<*> {
        return function
    }

    override fun getAsBoolean(): Boolean {
        return function.invoke() as Boolean
    }

    override fun equals(other: Any?): Boolean {
        // Any object that is both a BooleanSupplier and a FunctionAdapter compares equal when its
        // function delegate is equal.
        if (other is BooleanSupplier && other is FunctionAdapter) {
            return getFunctionDelegate() == other.getFunctionDelegate()
        }
        return false
    }

    override fun hashCode(): Int {
        return getFunctionDelegate().hashCode()
    }
}
