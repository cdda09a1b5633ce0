package kdsys;

/**
 * Лицо для отчета: ID строки лица в таблице T_<sShifr> и шифр этой таблицы
 */
public class RptArrObj {

    public String sId;
    public String sShifr;

    public RptArrObj(String sId, String sShifr) {
        this.sId = sId;
        this.sShifr = sShifr;
    }
}
