/*
 * Implements ISinsurFileService as a thin delegate: each method forwards its arguments unchanged
 * and returns the helper's result as is, holding no state of its own.
 */
package kd.sit.hcsi.mservice.file;

import java.util.List;
import java.util.Map;

import kd.hr.hbp.common.api.HrApiResponse;
import kd.sit.hcsi.business.declare.repay.RePayCalApiService;
import kd.sit.hcsi.business.file.SinsurFileQueryServiceHelper;
import kd.sit.hcsi.business.file.attach.SIBaseService;
import kd.sit.hcsi.mservice.api.file.ISinsurFileService;

public class SinsurFileService implements ISinsurFileService{

    @Override
    public Map<String, Object> querySinsurFileBoByEmp(Map<String, Object> param) {
    	return SinsurFileQueryServiceHelper.querySinsurFileBoByEmp(param);
    }
    
    @Override
    public HrApiResponse<List<Map<String, Object>>> addSIBase(List<Map<String, Object>> sIBases, Map<String, Object> extMap){
    	SIBaseService siBaseService = new SIBaseService();
    	// Always passes false for the middle flag; a new SIBaseService is built per call, so
    	// nothing is shared between requests.
    	return siBaseService.addSIBase(sIBases, false, extMap);
    }
    
    @Override
    public HrApiResponse<List<Map<String,Object>>> calculateRepay(Map<String,Object> param){
    	// Likewise created fresh for every call.
    	RePayCalApiService apiService = new RePayCalApiService();
    	return apiService.calculate(param);
    }
    
    
}
