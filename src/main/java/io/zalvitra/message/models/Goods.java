/*
 * Describes one product as the server's JSON carries it, filled by Gson through the serialized
 * names. Lombok's builder and all-args constructor let code build one, with arguments in field
 * order: name, code, category code, category name, list price, sale price, amount, count and
 * image.
 */
package io.zalvitra.message.models;

import com.google.gson.annotations.SerializedName;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class Goods {
    /** 상품명 */
    @SerializedName("goodsNm")
    private String goodsNm;

    /** 상품코드 */
    @SerializedName("goodsCd")
    private String goodsCd;

    /** 카테고리코드 */
    @SerializedName("goodsCate")
    private String goodsCate;

    /** 카테고리명 */
    @SerializedName("goodsCateNm")
    private String goodsCateNm;

    /** 정가 */
    @SerializedName("goodsPrc")
    private Long goodsPrc;

    /** 판매가 */
    @SerializedName("goodsSalePrc")
    private Long goodsSalePrc;

    /** 금액 */
    @SerializedName("goodsAmt")
    private Long goodsAmt;

    /** 수량 */
    @SerializedName("goodsCnt")
    private Integer goodsCnt;

    /** 상품이미지 */
    @SerializedName("goodsImg")
    private String goodsImg;
}
