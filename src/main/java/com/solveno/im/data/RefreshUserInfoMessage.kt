package com.solveno.im.data

/**
 * Field-less marker class; instances carry nothing beyond their type.
 */
class RefreshUserInfoMessage()
