// Stand-in for lcw ImagePicker (modified, not served): the background thread media scans run on.
package com.lcw.library.imagepicker.executors;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CommonExecutor {

    private static final CommonExecutor INSTANCE = new CommonExecutor();

    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static CommonExecutor getInstance() {
        return INSTANCE;
    }

    public void execute(Runnable task) {
        executor.execute(task);
    }
}
