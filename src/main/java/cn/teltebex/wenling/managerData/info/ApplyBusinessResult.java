/*
 * Result of a merchant application: an integer status code and its text summary.
 */
package cn.teltebex.wenling.managerData.info;

/**
 * 申请商家返回的结果
 */
public class ApplyBusinessResult {
    public int status;
    public String status_summary;
}
