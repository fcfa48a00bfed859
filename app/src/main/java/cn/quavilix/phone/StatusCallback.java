package cn.quavilix.phone;

/**
 * 关于服务状态变化所要触发的回调函数
 *
 */
interface StatusCallback {
    /**
     * 服务状态发生变更的回调函数
     * @param status 服务状态发生变更的状态
     */
    void onStatusChanged(int status);
}
