package com.fendatro.sdk.utils;

/**
 * What FileIOUtils writes or reads: an object and the name of its file in the app files dir.
 * Built with FileIODriver.Builder.
 */
public class FileIODriver {

    /**
     * fileName must be set before build(); FileIOUtils builds the file path from it.
     */
    private final Object object;
    private final String fileName;

    /**
     * Fields are copied once, so changing the Builder afterwards does not affect drivers already
     * built.
     */
    private FileIODriver(Builder builder) {
        this.object = builder.object;
        this.fileName = builder.fileName;
    }

    public Object getObject() {
        return object;
    }

    public String getFileName() {
        return fileName;
    }

    public static class Builder {
        private Object object;
        private String fileName;

        public Builder() {
        }

        /**
         * Object to write; must be Serializable.
         */
        public Builder setObject(Object object) {
            this.object = object;
            return this;
        }

        public Builder setFileName(String fileName) {
            this.fileName = fileName;
            return this;
        }

        public FileIODriver build() {
            return new FileIODriver(this);
        }
    }
}
