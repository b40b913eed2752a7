package com.pelnerel.suyuan.network;

import java.io.IOException;
import java.io.InputStream;
import org.apache.http.HttpEntity;
import org.apache.http.entity.HttpEntityWrapper;

/**
 * An entity whose content is read through decorate(), e.g. to decompress it.
 */
abstract class DecompressingEntity extends HttpEntityWrapper {

    DecompressingEntity(HttpEntity wrapped) {
        super(wrapped);
    }

    abstract InputStream decorate(InputStream wrapped) throws IOException;

    @Override
    public InputStream getContent() throws IOException {
        return decorate(wrappedEntity.getContent());
    }
}
