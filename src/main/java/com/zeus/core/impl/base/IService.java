package com.zeus.core.impl.base;

import android.content.Context;

/**
 * SDK 服务接口，由 ServiceController 根据服务配置创建
 */
public interface IService {
    void init(Context context);

    void destroy();
}
