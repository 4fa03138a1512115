/*
 * Operations the task audit routine accepts: audit and unaudit.
 */
package kd.sit.hcsi.common.enums;

public enum SocialOperationEnum {
    OP_AUDIT, OP_UNAUDIT
}
