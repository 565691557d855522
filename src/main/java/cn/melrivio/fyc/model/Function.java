package cn.melrivio.fyc.model;

/**
 * 功能检测的一项（灯光、轮胎、车窗等）。成员与 Detection 完全相同，故直接沿用。
 */
public class Function extends Detection {
}
