/*
 * Error codes and English messages for the calculation API, read through getErrCode and
 * getErrInfo; ServicesTest expects 1001 to 1005 from pushSocInsuranceToSalary when ids, withhold
 * date, withhold type, payroll group or entity number are rejected.
 */
package kd.sit.hcsi.business.cal.errInfo;

public enum CalApiResultErrInfoEnum {
    SYSTEM_ERROR("500", "System error."),
    PUSH_ID_OF_CAL_PERSON_MORE_THAN_10000("1001", "More than 10000 ids."),
    WITHHOLDDATE_DATA_ERR("1002", "withholddate is not yyyy-MM."),
    WITHHOLDTYPE_DATA_ERR("1003", "withholdtype is not 0, 1 or 2."),
    PAY_ROLL_GROUP_INVALID("1004", "Invalid payroll group."),
    CODE_RULE_GEN_ERROR("1005", "Code rule error.");

    private final String errCode;
    private final String errInfo;

    CalApiResultErrInfoEnum(String errCode, String errInfo) {
        this.errCode = errCode;
        this.errInfo = errInfo;
    }

    public String getErrCode() {
        return errCode;
    }

    public String getErrInfo() {
        return errInfo;
    }
}
