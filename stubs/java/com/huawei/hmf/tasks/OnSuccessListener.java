// Stand-in for Huawei HMF tasks (not served by any registry): success callback of a Task.
package com.huawei.hmf.tasks;

public interface OnSuccessListener<T> {
    void onSuccess(T result);
}
