// Stand-in for DBFlow 4's runtime (com.raizlabs.android.dbflow), written from this project's callers.
package com.raizlabs.android.dbflow.kotlinextensions

import com.raizlabs.android.dbflow.sql.language.Operator
import com.raizlabs.android.dbflow.sql.language.OperatorGroup
import com.raizlabs.android.dbflow.sql.language.SQLOperator

/** `a and b`: both conditions must hold. */
infix fun <T> Operator<T>.and(sqlOperator: SQLOperator): OperatorGroup =
    OperatorGroup.clause().and(this).and(sqlOperator)

/** `and(a, b)`: both conditions must hold. */
fun and(first: SQLOperator, second: SQLOperator): OperatorGroup =
    OperatorGroup.clause().and(first).and(second)
