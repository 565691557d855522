package cn.melrivio.fyc.model;

/**
 * 外观（漆面）检测的一项：title, key, value, values（所选的缺陷状态）, imageList（照片路径），
 * 与 DipModel 的这些成员相同，故直接沿用。
 */
public class Guise extends DipModel {
}
