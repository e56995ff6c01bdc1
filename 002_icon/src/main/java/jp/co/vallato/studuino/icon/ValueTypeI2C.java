/*
 * Lists the value kinds the I2C sensors report, each with an int id and a display name read from
 * MainFrame.res when the enum loads; the id's upper byte groups them into categories 0x100, 0x200
 * and 0x300.
 */
package jp.co.vallato.studuino.icon;

public enum ValueTypeI2C {
    AccX(0x100, MainFrame.res.getString("ValuTypeI2C.AccX.text")),
    AccY(0x101, MainFrame.res.getString("ValuTypeI2C.AccY.text")),
    AccZ(0x102, MainFrame.res.getString("ValuTypeI2C.AccZ.text")),
    GyroAccX(0x200, MainFrame.res.getString("ValuTypeI2C.GyroAccX.text")),
    GyroAccY(0x201, MainFrame.res.getString("ValuTypeI2C.GyroAccY.text")),
    GyroAccZ(0x202, MainFrame.res.getString("ValuTypeI2C.GyroAccZ.text")),
    GyroAngX(0x203, MainFrame.res.getString("ValuTypeI2C.GyroAngX.text")),
    GyroAngY(0x204, MainFrame.res.getString("ValuTypeI2C.GyroAngY.text")),
    GyroAngZ(0x205, MainFrame.res.getString("ValuTypeI2C.GyroAngZ.text")),
    Color(0x300, MainFrame.res.getString("ValuTypeI2C.Color.text")),
    ;
    
    private int id;
    private String name;

    private ValueTypeI2C(final int id, final String name){
        this.id = id;
        this.name = name;
    }

    public static ValueTypeI2C valueOf(int id){
        for (ValueTypeI2C elm : values()) {
            if (elm.id == id) return elm;
        }

        throw new IllegalArgumentException("Nothing with ID: " + id + " is found.");
    }

    public int getID() {
        return id;
    }

    /**
     * Masks off the low byte: GyroAngZ 0x205 gives 0x200, and Color 0x300 stays 0x300.
     */
    public int getCategory() {
        // 下位16bitのうち上位1バイト(カテゴリ部分)を返す。
        return id & 0xFF00;
    }

    public String getName() {
        return name;
    }
    
    public static int indexOf(int id) {
        // Counts the constants scanned up to and including the match, which gives its position in
        // values(); for example, 0x200 gives 3. An id with no match runs the loop out and returns
        // 9, the same as Color.
        int index = -1;
        for (ValueTypeI2C elm : values()) {
            index++;
            if (elm.id == id) break;
        }
        return index;
    }
    
}
