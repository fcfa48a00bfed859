/*
 * Binder that carries the IJettyService instance, so a component bound to the service can reach it
 * through the service field.
 */
package cn.quavilix.phone;

import android.os.Binder;

/**
 * web服务绑定服务的信息
 *
 */
public class ServiceBinder extends Binder {
    /** 服务信息，不为null */
    final IJettyService  service;

    /**
     * 构造函数
     * @param service 服务信息，不为null
     */
    public ServiceBinder(IJettyService service) {
        super();
        this.service = service;
    }
}
