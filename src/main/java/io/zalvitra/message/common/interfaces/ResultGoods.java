/*
 * A callback for a goods request: onSuccess receives the list, and onFailed receives a message.
 */
package io.zalvitra.message.common.interfaces;

import io.zalvitra.message.models.Goods;

import java.util.List;

public interface ResultGoods {
    void onSuccess(List<Goods> goodsList);

    void onFailed(String message);
}
