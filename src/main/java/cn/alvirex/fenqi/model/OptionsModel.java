/*
 * Groups the choice lists used by the application forms. These cover work details (occupation,
 * position, housing, education), study details (degree, study length, enrollment and graduation
 * years), period numbers and contact relations. Each list holds BaseOptionsModel entries. Each has
 * a plain getter and setter pair that returns the same list reference it was given.
 */
package cn.alvirex.fenqi.model;

import java.util.List;

/**
 * 选项模型
 */

public class OptionsModel {
    /**
     * Every list is null until its setter is called, so callers filling choice widgets should
     * treat null as having no options.
     */
    private List<BaseOptionsModel> occupations;//array 客户工作信息 职业
    private List<BaseOptionsModel> positions;// array 客户工作信息 身份
    private List<BaseOptionsModel> house_types;// array 客户工作信息 住房信息
    /**
     * Education appears twice: this list belongs to the work form and studying_educational_degrees
     * to the study form. Use the one that matches the form being built.
     */
    private List<BaseOptionsModel> working_educational_degrees;// array 客户工作信息 教育
    private List<BaseOptionsModel> studying_educational_degrees;// array 客户学籍信息 学位
    private List<BaseOptionsModel> studying_times;// array 客户学籍信息 学制
    private List<BaseOptionsModel> enrollment_years;// array 客户学籍信息 入学年限
    private List<BaseOptionsModel> graduation_years;// array 客户学籍信息 毕业年限
    /**
     * Period choices are held as BaseOptionsModel entries rather than plain ints.
     */
    private List<BaseOptionsModel> period_numbers;// array 分期期数
    private List<BaseOptionsModel> contact_relations;//array 联系人信息 关系

    /**
     * Returns the stored reference itself, so changes made through it are seen by everything that
     * holds this model.
     */
    public List<BaseOptionsModel> getOccupations() {
        return occupations;
    }

    /**
     * Stores the reference as given without copying it, so later edits to the caller's list show
     * up here.
     */
    public void setOccupations(List<BaseOptionsModel> occupations) {
        this.occupations = occupations;
    }

    public List<BaseOptionsModel> getPositions() {
        return positions;
    }

    public void setPositions(List<BaseOptionsModel> positions) {
        this.positions = positions;
    }

    public List<BaseOptionsModel> getHouse_types() {
        return house_types;
    }

    public void setHouse_types(List<BaseOptionsModel> house_types) {
        this.house_types = house_types;
    }

    public List<BaseOptionsModel> getWorking_educational_degrees() {
        return working_educational_degrees;
    }

    public void setWorking_educational_degrees(List<BaseOptionsModel> working_educational_degrees) {
        this.working_educational_degrees = working_educational_degrees;
    }

    public List<BaseOptionsModel> getStudying_educational_degrees() {
        return studying_educational_degrees;
    }

    public void setStudying_educational_degrees(List<BaseOptionsModel> studying_educational_degrees) {
        this.studying_educational_degrees = studying_educational_degrees;
    }

    public List<BaseOptionsModel> getStudying_times() {
        return studying_times;
    }

    public void setStudying_times(List<BaseOptionsModel> studying_times) {
        this.studying_times = studying_times;
    }

    public List<BaseOptionsModel> getEnrollment_years() {
        return enrollment_years;
    }

    public void setEnrollment_years(List<BaseOptionsModel> enrollment_years) {
        this.enrollment_years = enrollment_years;
    }

    public List<BaseOptionsModel> getGraduation_years() {
        return graduation_years;
    }

    public void setGraduation_years(List<BaseOptionsModel> graduation_years) {
        this.graduation_years = graduation_years;
    }

    public List<BaseOptionsModel> getPeriod_numbers() {
        return period_numbers;
    }

    public void setPeriod_numbers(List<BaseOptionsModel> period_numbers) {
        this.period_numbers = period_numbers;
    }

    public List<BaseOptionsModel> getContact_relations() {
        return contact_relations;
    }

    public void setContact_relations(List<BaseOptionsModel> contact_relations) {
        this.contact_relations = contact_relations;
    }
}
