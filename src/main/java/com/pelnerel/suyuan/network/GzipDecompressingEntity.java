/*
 * Entity wrapper whose content is gunzipped: decorate wraps the stream it is given in a
 * GZIPInputStream.
 */
package com.pelnerel.suyuan.network;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

public class GzipDecompressingEntity extends DecompressingEntity {

    public GzipDecompressingEntity(final HttpEntity entity) {
        super(entity);
    }

    @Override
    InputStream decorate(final InputStream wrapped) throws IOException {
        return new GZIPInputStream(wrapped);
    }



    /**
     * The encoding and the length are not reported, because the exposed bytes are already decoded
     * and their size is not known in advance, hence -1.
     */
    @Override
    public Header getContentEncoding() {
        return null;
    }



    @Override
    public long getContentLength() {
        return -1;
    }

}
