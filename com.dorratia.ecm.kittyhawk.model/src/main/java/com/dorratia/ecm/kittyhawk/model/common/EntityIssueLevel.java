package com.dorratia.ecm.kittyhawk.model.common;

/**
 * 实体问题等级
 *
 */
public enum EntityIssueLevel
{
    // 状态正常
    OK,
    // 存在需要注意的问题，一般可允许继续使用
    INFO,
    // 存在需要注意的问题，此问题需要修复
    WARNING,
    // 存在错误
    ERROR
}
