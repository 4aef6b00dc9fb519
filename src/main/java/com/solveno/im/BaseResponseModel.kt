/*
 * Base for response models, whose mutable status stays null unless set.
 */
package com.solveno.im

open class BaseResponseModel(var status: StatusModel? = null)
