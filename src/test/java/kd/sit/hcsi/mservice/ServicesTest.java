/*
 * Exercises the hcsi services end to end. Each test reloads the data, calls a service method by
 * name with JSON text arguments, and compares the JSON of the reply or of a stored table row with
 * an expected string. Several tests chain calls and rely on the earlier call's writes.
 */
package kd.sit.hcsi.mservice;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.util.Arrays;
import java.util.stream.LongStream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.cfg.JsonNodeFeature;
import com.google.common.collect.ImmutableMap;

import kd.bos.host.Host;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sit.hcsi.mservice.calresult.CalResultService;

// Jobs run through Host on stubs/data.json; ' stands for " in JSON.
class ServicesTest {

    /**
     * Class names are relative to kd.sit.hcsi.mservice, which call prepends.
     */
    static final String PERSON = "calresult.CalPersonServiceImpl", CAL = "calresult.CalResultService",
            COORD = "coordination.HcsiEmployeeCoordBizService", FILE = "file.SinsurFileService";

    @BeforeEach
    void load() throws Exception {
        // Reloaded before each test, so writes from one test never reach another.
        Host.load(new File("stubs/data.json"));
        // Keeps trailing zeros so amounts compare as 400.00, not 400.
        Host.MAPPER.configure(JsonNodeFeature.STRIP_TRAILING_BIGDECIMAL_ZEROES, false);
    }

    static JsonNode call(String service, String method, String... args) {
        try {
            return Host.MAPPER.valueToTree(Host.call("kd.sit.hcsi.mservice." + service, method,
                    Arrays.stream(args).map(arg -> arg.replace('\'', '"')).toArray(String[]::new)));
        } catch (Exception exception) {
            throw new IllegalStateException(exception);
        }
    }

    static Object[] table(String entity, int row, String... names) {
        // Returns the named columns of one stored row, picked by index, in the order given.
        return Arrays.stream(names).map(HRBaseServiceHelper.TABLES.get(entity).get(row)::get).toArray();
    }

    static void check(String expected, Object actual) {
        // Compares text, so expected strings use ' for " and key order matters.
        assertEquals(expected, Host.MAPPER.valueToTree(actual).toString().replace('"', '\''));
    }

    static JsonNode push(String ids, String more) {
        // Sends a valid push; more repeats one key after the defaults to make just that field
        // invalid, relying on the later value winning.
        return call(CAL, "pushSocInsuranceToSalary", "{'socInsurancePersonIds':" + ids
                + ",'pushType':'1','entityNumber':'hsas_sinsurdata','withholdtype':'1','withholddate':'2025-02','payrollgroup':1" + more + "}");
    }

    static String bill(int payer) {
        // Verification bill 500 for employee boid 100, varying only the payer.
        return "{'id':500,'employeev':{'boid':100},'welfarepayer_r31':{'id':" + payer + "},'effectdate':'2026-01-01'}";
    }

    @Test
    void queryCalPersons() {
        // limit 1 with amount desc returns only the top person.
        check("[{'id':3}]", call(PERSON, "getSocialInsuranceCalPersonInfos", "'id'", "[['calstatus','in',['0','1','2']]]", "'2025-01-31'",
                "'amount desc, id desc'", "0", "1"));
    }

    @Test
    void queryCalPersonsByFileBoid() {
        String method = "getSocialInsuranceCalPersonInfosBySinsurfileBoId";
        check("[{'id':3}]", call(PERSON, method, "'id'", "[1,3]", "null", "null", "'id'", "0", "9", "true"));
        check("[]", call(PERSON, method, "'id'", "[1,3]", "null", "null", "'id'", "0", "9", "false"));
    }

    @Test
    void calPersonByIds() {
        check("[{'id':1,'sinsurtask':2,'sinsurfile':4,'employee':102,'amount':400.00,'calstatus':'2'}]", call(CAL, "getCalPersonByIds", "[1,9]"));
    }

    @Test
    void updateLog() {
        call(CAL, "updateLog", "'S'", "[1]", "{'3':'failed'}", "1");
        check("['S',[1],{'3':'failed'}]", table("hcsi_pushlog", 0, "type", "successids", "failinfo"));
    }

    @Test
    void auditAndUnaudit() {
        // Id 2 is not in status A and 9 does not exist; auditing id 1 here lets the next line
        // unaudit it.
        check("{'done':[1],'failed':{'2':'Task status is not A.','9':'Task not found.'}}",
                call(CAL, "auditOrUnauditSinsurTask", "{'operationKey':'OP_AUDIT','sinSurTaskIds':[1,2,9]}").get("data"));
        check("{'done':[1],'failed':{}}", call(CAL, "auditOrUnauditSinsurTask", "{'operationKey':'OP_UNAUDIT','sinSurTaskIds':[1]}").get("data"));
    }

    @Test
    void permissionIsChecked() {
        // Called directly rather than through Host; the permission check runs before the status
        // check, so it decides the message.
        check("{'2':'No permission for OP_UNAUDIT.'}", ((ImmutableMap<?, ?>) new CalResultService().auditOrUnauditSinsurTask(ImmutableMap.of(
                "operationKey", "OP_UNAUDIT", "sinSurTaskIds", Arrays.asList(2L), "checkPermission", 1)).get("data")).get("failed"));
    }

    @Test
    void refreshPeriodAndCalculate() {
        // Only task 1 matches the period and payers; person 2 has no base and fails, while person
        // 3 is calculated.
        check("{'1':{'calculated':[3],'failed':{'2':'No social-insurance base.'}}}",
                call(CAL, "updateSocInsurancePersonAndCal", "{'periodId':202501,'insuredCompanyIds':[10,30]}").get("data"));
        // Third person row: the sum of its bases and the latest version of its file.
        check("[1000.00,2]", table("hcsi_calperson", 2, "amount", "sinsurfilev.id"));
        check("false", call(CAL, "updateSocInsurancePersonAndCal", "{'periodId':1,'insuredCompanyIds':[10]}").get("success"));
    }

    @Test
    void refreshTasksAndCalculate() {
        // Task 2 is skipped as audited and 9 as missing.
        check("{'1':{'calculated':[3],'failed':{'2':'No social-insurance base.'}},'2':'Task is audited.','9':'Task not found.'}",
                call(CAL, "updateSocInsuranceTaskAndCal", "{'sinSurTaskIds':[1,2,9]}").get("data"));
    }

    @Test
    void pushToSalary() {
        // Recalculating task 1 sets person 2 to status 1 and person 3 to 2, giving the distinct
        // failures below.
        call(CAL, "updateSocInsuranceTaskAndCal", "{'sinSurTaskIds':[1]}");
        check("{'pushable':[1],'failed':{'2':'Not calculated.','3':'Task not audited.','9':'Not found.'}}", push("[1,2,3,9]", "").get("data"));
        // First pushed row: first bill number, person 1, its task 2, employee 102, amount 400.00
        // and new push log 2.
        check("['SI1',1,2,102,400.00,2]", table("hsas_sinsurdata", 0, "billno", "calperson", "sinsurtask", "employee", "amount", "pushlog"));
        check("{'1':'Already pushed with this push type.'}", push("[1]", "").at("/data/failed"));
    }

    @Test
    void pushValidations() {
        // 10001 ids, 0 to 10000, exceed the limit.
        check("'1001'", push(Arrays.toString(LongStream.range(0, 10001).toArray()), "").get("errorCode"));
        check("'1002'", push("[1]", ",'withholddate':'2025-1'").get("errorCode"));
        check("'1003'", push("[1]", ",'withholdtype':'5'").get("errorCode"));
        check("'1004'", push("[1]", ",'payrollgroup':2").get("errorCode"));
        check("'1005'", push("[1]", ",'entityNumber':'hsas_other'").get("errorCode"));
    }

    @Test
    void matchExistingFile() {
        // Payer 10 matches file row 2; payer 20 matches none.
        check("2", call(COORD, "matchExistBizObject", bill(10), "['hcsi_sinsurfile']").at("/hcsi_sinsurfile/0/id"));
        check("{'hcsi_sinsurfile':[]}", call(COORD, "matchExistBizObject", bill(20), "['hcsi_sinsurfile']"));
        check("2", call(COORD, "matchExistBizObjectProp", bill(20), "{'hcsi_sinsurfile':['welfarepayer']}").at("/hcsi_sinsurfile/0/id"));
    }

    @Test
    void saveFile() {
        call(COORD, "saveBizObject", bill(10));
        // The new version lands at row index 4 and takes boid 1 from the matched file.
        check("[100,10,'2026-01-01',500,1]", table("hcsi_sinsurfile", 4, "employee.id", "welfarepayer.id", "bsed", "verifbill", "boid"));
        // With no match, the new version's boid is its own id 6.
        check("6", call(COORD, "saveBizObject", bill(20)).at("/data/boid"));
    }

    @Test
    void revokeFile() {
        call(COORD, "saveBizObject", bill(20));
        // A bill with group '9990_S' routes saveBizObject to revoke, deleting the one version bill
        // 500 made.
        check("{'success':true,'message':'1 file version(s) revoked.'}", call(COORD, "saveBizObject", "{'id':500,'group':'9990_S'}"));
        // Back to the four rows the data started with.
        check("4", HRBaseServiceHelper.TABLES.get("hcsi_sinsurfile").size());
    }

    @Test
    void validationHooks() {
        check("[{'success':true},{'success':true}]", Arrays.asList(call(COORD, "beforeGenerate", "[]"), call(COORD, "revokeValidate", "1")));
    }

    @Test
    void fieldFilters() {
        // The generated filters carry orgId 7 and strategy A as values.
        check("[7,'A']", call(COORD, "matchFilesForField", "['hcsi_sinsurfile.welfarepayer']", "7", "'A'").findValues("value"));
    }

    @Test
    void filesByEmployee() {
        // Employee 999 has no file and is left out.
        check("{'100':[1],'101':[3]}", call(FILE, "querySinsurFileBoByEmp", "{'employeeIds':[100,101,999]}").get("data"));
        check("false", call(FILE, "querySinsurFileBoByEmp", "{}").get("success"));
    }

    @Test
    void addBases() {
        check("[{'id':4},{'message':'Unknown insurance file.'},{'message':'Unknown insurance type.'},{'message':'No base.'}]", call(FILE, "addSIBase",
                "[{'sinsurfile':3,'insurancetype':2,'base':1},{'sinsurfile':9,'insurancetype':1,'base':1},{'sinsurfile':3,'insurancetype':9,'base':1},"
                + "{'sinsurfile':3,'insurancetype':1}]", "{}").get("data"));
    }

    @Test
    void calculateRepay() {
        JsonNode lines = call(FILE, "calculateRepay", "{'sinsurfile':1,'startperiod':'2025-12','endperiod':'2026-01'}").get("data");
        // Two months times two bases give four lines.
        check("[800.00,200.00,800.00,200.00]", lines.findValues("amount"));
        check("false", call(FILE, "calculateRepay", "{'sinsurfile':1,'startperiod':'2026-02','endperiod':'2026-01'}").get("success"));
        check("false", call(FILE, "calculateRepay", "{'sinsurfile':1,'startperiod':'2026-1','endperiod':'2026-01'}").get("success"));
    }
}
