/*
 * Declares an empty class with no fields or methods.
 */
package kd.sit.hcsi.mservice.hismodel;

public class HCSIHisVersionEffectTaskService {
	
}
