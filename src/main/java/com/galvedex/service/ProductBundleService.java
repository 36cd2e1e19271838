package com.galvedex.service;

import com.galvedex.model.Channel;
import com.galvedex.model.ProductBundle;
import com.galvedex.model.ProductBundleRevision;

import java.util.Date;

import org.springframework.transaction.annotation.Transactional;

@Transactional
public class ProductBundleService {

    public ProductBundleRevision getProductBundleRevision(ProductBundle bundle, Date date, Channel channel) {
        throw new UnsupportedOperationException("issue 3");
    }
}
