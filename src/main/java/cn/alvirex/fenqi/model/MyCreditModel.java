/*
 * Holds the user's whole credit profile as read-only data: identity and ID card images, home
 * address, work or study details, bank card and emergency contact. There are no setters, so other
 * code only reads it. It is Serializable, so the profile can be passed whole in an Intent. The
 * home region is kept as three IDs plus one joined display string. The company region keeps each
 * ID together with its name.
 */
package cn.alvirex.fenqi.model;

import java.io.Serializable;

/**
 * 我的信用资料
 */
public class MyCreditModel implements Serializable {
    private String name;// String 姓名
    private String idcard_number;// String 身份证号
    private String idcard_front;// String 身份证正面图片路径
    private String idcard_back;// String 身份证反面图片路径
    private String mail;// String 邮箱
    /**
     * provinceAndMore is one display string. The home region's IDs are kept separately in the next
     * three fields and are not derived from it.
     */
    private String provinceAndMore;// String 省市区
    private String province_id;// String 省ID
    private String city_id;// String 市ID
    private String district_id;// String 区ID
    private String address;// String 详细地址
    /**
     * working, full_time and card_protocol_verify are Java booleans. They default to false, so
     * when no value is set they read as not working, not full-time and not verified.
     */
    private boolean working;// boolean 是否工作
    private String company_name;// String 单位名称
    private String company_address;// String 单位地址
    private String company_telephone;// String 单位电话
    /**
     * The company region stores names next to its IDs, so it can be shown without looking the
     * names up.
     */
    private String company_province_id;// String 单位省ID
    private String company_province_name;// String 单位省
    private String company_city_id;// String 单位市ID
    private String company_city_name;// String 单位市
    private String company_district_id;// String 单位区ID
    private String company_district_name;// String 单位区
    /**
     * occupation, position, educational_degree, house_type and contact_relation are numeric codes.
     * This class gives no meaning to their values.
     */
    private int occupation;// Number 职业
    private int position;// Number 身份
    private int educational_degree;// Number 学历
    private int house_type;// Number 住房
    private String university_name;// String 学校
    private String student_id;// String 学号
    private String college;// String 学院
    private String major;// String 专业
    private boolean full_time;// boolean 是否全日制
    private int studying_time;// Number 学制
    /**
     * Year and month are packed into one int as yyyyMM. For example, 201503 / 100 = 2015 is the
     * year and 201503 % 100 = 3 is the month.
     */
    private int enrollment_year;// Number 入学年月，如201503
    private int graduation_year;// Number 毕业年月，如201907
    private String card_owner;// String 持卡人
    /**
     * card_number is held alongside card_bank and card_mobile. CardProtocolModel, by contrast,
     * keeps only the last four digits.
     */
    private String card_number;// String 卡号
    /**
     * card_bank is a nested BankModel, which is Serializable too, so the whole profile stays
     * serializable.
     */
    private BankModel card_bank;// Object 银行
    private String deposit_bank;// String 开户行
    private String card_mobile;// String 预留手机号
    private boolean card_protocol_verify;// boolean 协议支付是否已验证
    private String contact_name;// String 紧急联系人
    private String contact_mobile;// String 联系人手机号
    private int contact_relation;// Number 与联系人关系

    public String getName() {
        return name;
    }

    public String getIdcard_number() {
        return idcard_number;
    }

    public String getIdcard_front() {
        return idcard_front;
    }

    public String getIdcard_back() {
        return idcard_back;
    }

    public String getMail() {
        return mail;
    }

    public String getProvinceAndMore() {
        return provinceAndMore;
    }

    public String getProvince_id() {
        return province_id;
    }

    public String getCity_id() {
        return city_id;
    }

    public String getDistrict_id() {
        return district_id;
    }

    public String getAddress() {
        return address;
    }

    public boolean isWorking() {
        return working;
    }

    public String getCompany_name() {
        return company_name;
    }

    public String getCompany_address() {
        return company_address;
    }

    public String getCompany_telephone() {
        return company_telephone;
    }

    public String getCompany_province_id() {
        return company_province_id;
    }

    public String getCompany_province_name() {
        return company_province_name;
    }

    public String getCompany_city_id() {
        return company_city_id;
    }

    public String getCompany_city_name() {
        return company_city_name;
    }

    public String getCompany_district_id() {
        return company_district_id;
    }

    public String getCompany_district_name() {
        return company_district_name;
    }

    public int getOccupation() {
        return occupation;
    }

    public int getPosition() {
        return position;
    }

    public int getEducational_degree() {
        return educational_degree;
    }

    public int getHouse_type() {
        return house_type;
    }

    public String getUniversity_name() {
        return university_name;
    }

    public String getStudent_id() {
        return student_id;
    }

    public String getCollege() {
        return college;
    }

    public String getMajor() {
        return major;
    }

    public boolean isFull_time() {
        return full_time;
    }

    public int getStudying_time() {
        return studying_time;
    }

    public int getEnrollment_year() {
        return enrollment_year;
    }

    public int getGraduation_year() {
        return graduation_year;
    }

    public String getCard_owner() {
        return card_owner;
    }

    public String getCard_number() {
        return card_number;
    }

    public BankModel getCard_bank() {
        return card_bank;
    }

    public String getDeposit_bank() {
        return deposit_bank;
    }

    public String getCard_mobile() {
        return card_mobile;
    }

    public boolean isCard_protocol_verify() {
        return card_protocol_verify;
    }

    public String getContact_name() {
        return contact_name;
    }

    public String getContact_mobile() {
        return contact_mobile;
    }

    public int getContact_relation() {
        return contact_relation;
    }
}
