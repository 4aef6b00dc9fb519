package com.solveno.im.ui.widget

import android.content.Context
import java.io.File

/**
 * Clears cached data: the app's internal and external cache directories and any directories
 * passed in (their contents; the directories themselves stay).
 */
class DataCleanManager {

    fun cleanApplicationData(context: Context, vararg filepath: String?) {
        deleteContents(context.cacheDir)
        deleteContents(context.externalCacheDir)
        filepath.forEach { path ->
            if (!path.isNullOrEmpty()) deleteContents(File(path))
        }
    }

    private fun deleteContents(dir: File?) {
        dir?.listFiles()?.forEach { it.deleteRecursively() }
    }
}
