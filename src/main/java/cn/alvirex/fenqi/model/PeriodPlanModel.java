package cn.alvirex.fenqi.model;

import java.io.Serializable;

/**
 * 分期方案
 */
public class PeriodPlanModel implements Serializable {
}
