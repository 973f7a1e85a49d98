// Stand-in for CompressConfig (com.jph.takephoto.compress): limits for re-encoding a picked picture.
package com.jph.takephoto.compress;

import java.io.Serializable;

/** maxSize is in KB (the JPEG is re-encoded until it fits), maxPixel bounds the longer side. */
public class CompressConfig implements Serializable {

    private int maxSize = 100;
    private int maxPixel = 1200;
    private boolean reserveRaw = true;

    public int getMaxSize() {
        return maxSize;
    }

    public int getMaxPixel() {
        return maxPixel;
    }

    /** true keeps the uncompressed file and writes the compressed one beside it. */
    public boolean isReserveRaw() {
        return reserveRaw;
    }

    public static class Builder {
        private final CompressConfig config = new CompressConfig();

        public Builder setMaxSize(int maxSize) {
            config.maxSize = maxSize;
            return this;
        }

        public Builder setMaxPixel(int maxPixel) {
            config.maxPixel = maxPixel;
            return this;
        }

        public Builder enableReserveRaw(boolean reserveRaw) {
            config.reserveRaw = reserveRaw;
            return this;
        }

        public CompressConfig create() {
            return config;
        }
    }
}
