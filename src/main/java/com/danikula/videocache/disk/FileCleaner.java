package com.danikula.videocache.disk;

import java.io.File;
import java.io.IOException;

/**
 * 文件清理器
 * <p>
 * 负责清理缓存文件
 */
public interface FileCleaner {

    /**
     * 清理文件
     *
     * @param directory 目标目录
     * @throws IOException 操作文件异常时抛出
     */
    void clean(File directory) throws IOException;
}
