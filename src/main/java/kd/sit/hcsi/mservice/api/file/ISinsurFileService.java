/*
 * Declares the file service: boids by employee, adding contribution bases and a repayment
 * calculation, the last two answering with HrApiResponse lists.
 */
package kd.sit.hcsi.mservice.api.file;

import java.util.List;
import java.util.Map;

import kd.hr.hbp.common.api.HrApiResponse;

public interface ISinsurFileService {

    Map<String, Object> querySinsurFileBoByEmp(Map<String, Object> param);

    HrApiResponse<List<Map<String, Object>>> addSIBase(List<Map<String, Object>> sIBases, Map<String, Object> extMap);

    HrApiResponse<List<Map<String, Object>>> calculateRepay(Map<String, Object> param);
}
