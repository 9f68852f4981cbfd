/*
 * Feeds an IJK media player with bytes read from a local file opened read-only, seeking only when
 * the requested position differs from the current file pointer. The file length is read once at
 * construction. After close, getSize reports zero.
 */
package com.dratatix.ztv.modules.player.views.channel;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import tv.danmaku.ijk.media.player.misc.IMediaDataSource;

public class FileMediaDataSource implements IMediaDataSource {
    private RandomAccessFile randomAccessFile;
    private long size;

    public FileMediaDataSource(File file) throws IOException {
        randomAccessFile = new RandomAccessFile(file, "r");
        this.size = randomAccessFile.length();
    }

    @Override
    public int readAt(long position, byte[] buffer, int offset, int size) throws IOException {
        if (randomAccessFile.getFilePointer() != position) {
            randomAccessFile.seek(position);
        }
        // A zero-length request returns 0 without a read call; otherwise read can return -1 at end
        // of file.
        if (size == 0) return 0;
        return randomAccessFile.read(buffer, offset, size);
    }

    @Override
    public long getSize() {
        return size;
    }

    @Override
    public void close() throws IOException {
        size = 0;
        randomAccessFile.close();
        randomAccessFile = null;
    }
}
