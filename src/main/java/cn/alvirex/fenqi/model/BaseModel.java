package cn.alvirex.fenqi.model;

/**
 * Envelope of every server reply: status, data (the payload as JSON text) and status_text.
 * Built by hand in ParseTool.parseBase, not by Gson.
 */
public class BaseModel {
    private int status;// Number 状态码，200为成功，其余见CodeError
    private String data;// Object/Array 数据，交给其他解析方法
    private String status_text;// String 状态说明

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getStatusText() {
        return status_text;
    }

    public void setStatusText(String status_text) {
        this.status_text = status_text;
    }

    public boolean isSuccess() {
        return status == 200;
    }
}
