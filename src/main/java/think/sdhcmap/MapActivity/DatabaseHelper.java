/*
 * Creates the app's SQLite schema through SQLiteOpenHelper. The constructors only pass the name,
 * cursor factory and version up, and onCreate runs fifteen CREATE TABLE statements in turn when
 * the database file is first made. Fourteen tables hold survey records: they share leading TBBH,
 * showString, TYPE and HCSJ columns and trailing PHOTOS, VIDEOS, SHAPE, STATE, APPROVE, HCR,
 * TASKNAME and XZQDM columns, with type-specific columns in between. The fifteenth, work, holds
 * TASKNAME, TASKURL, XZQDM and TASKTYPE. The public name constants let other code address these
 * tables.
 */
package think.sdhcmap.MapActivity;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * SQLiteOpenHelper子类
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * 数据库文件名
     */
    public static final String DBNAME = "myDB";
    /**
     * 表名
     */
    public static final String TABLENAME = "mapSpotTB";
    /**
     * Each constant here is used as-is as a table name in onCreate, so other code that reads or
     * writes a table should go through the same constant.
     */
    public static final String TABLENAME_JC = "JCTB";
    public static final String TABLENAME_GD = "gengdi";
    public static final String TABLENAME_JBNTHD = "jbnthd";
    public static final String TABLENAME_JBNTGH = "jbntgh";
    public static final String TABLENAME_JBNTXZGD = "jbntxzgd";
    public static final String TABLENAME_JBNTGDKX = "jbntgdkx";
    public static final String TABLENAME_JBNTPDKX = "jbntpdkx";
    public static final String TABLENAME_QYDC = "qydc";
    public static final String TABLENAME_SCQC = "scqc";
    public static final String TABLENAME_SSNYD = "ssnyd";
    /**
     * This and the next two _ZG tables are created with identical column lists.
     */
    public static final String TABLENAME_GD_ZG = "gengdi_zg";
    public static final String TABLENAME_JC_ZG = "jctb_zg";
    public static final String TABLENAME_KXTD_ZG = "kxtd_zg";

    /**
     * 系统表名
     */
    public static final String SYSTEM_TABLE = "sqlite_master";
    public static final String TABLEORFIELDS = "tableOrfields";

    /**
     * 版本号
     */
    private static final int VERSION = 1;

    /**
     * DatabaseHelper构造器
     * @param context
     * @param name 数据库名字
     */
    public DatabaseHelper(Context context, String name) {
        // Uses VERSION 1 and the default cursor factory; the file name is whatever the caller
        // passes, since DBNAME is not applied here.
        this(context, name, VERSION);
    }

    /**
     * 指定版本的DatabaseHelper构造器
     * @param context
     * @param name 数据库名字
     * @param version 版本号
     */
    public DatabaseHelper(Context context, String name, int version) {
        // A null factory makes SQLite use its default cursor class.
        this(context, name, null, version);
    }

    /**
     * 完整的构造器
     *@param context
     * @param name 数据库名字
     * @param factory 游标工厂
     * @param version 版本号
     */
    public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        // Nothing is opened here; SQLiteOpenHelper opens or creates the file on the first
        // getReadableDatabase or getWritableDatabase call. For an existing file, a version above
        // the stored one leads it to call onUpgrade, and a lower one leads to onDowngrade, which
        // by default throws.
        super(context, name, factory, version);
    }

    /**
     * 创建表
     * @param db SQLiteDatabase
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLiteOpenHelper calls onCreate only when the file has no stored version, and runs it
        // inside one transaction, so a failing statement rolls back every table made before it. IF
        // NOT EXISTS turns any statement into a no-op for a table already present. No table
        // declares a primary key or constraint, so rows with the same TBBH can coexist, and rows
        // are told apart only by SQLite's implicit rowid.
        String createTable = "CREATE TABLE IF NOT EXISTS  " + TABLENAME + "(" +
                "TBBH TEXT," +
                "showString TEXT," +
                "TYPE TEXT," +
                "HCSJ TEXT," +
                "KXBL TEXT," +
                "KXXZ TEXT," +
                "KXYY TEXT," +
                "JSXZ TEXT," +
                "SFYJS TEXT," +
                "BZ TEXT," +
                "VOICENAME TEXT," +
                "PHOTOS TEXT," +
                "VIDEOS TEXT," +
                "SHAPE TEXT," +
                "STATE INTEGER," +
                "APPROVE TEXT," +
                "HCR TEXT," +
                "PERCENTS TEXT," +
                "TASKNAME TEXT," +
                "XZQDM INTEGER) ";
        // This first table is the only one with VOICENAME and PERCENTS columns.
        db.execSQL(createTable);
        // JC, GD and the _ZG tables all carry YDDW, JCBH and JCMJ among their specific columns.
        createTable = "CREATE TABLE IF NOT EXISTS  " + TABLENAME_JC + "(" +
                "TBBH TEXT," +
                "showString TEXT," +
                "TYPE TEXT," +
                "HCSJ TEXT," +
                "JSBL TEXT," +
                "JSQK TEXT," +
                "YDSJ TEXT," +
                "BZ TEXT," +
                "YDDW TEXT," +
                "JCBH TEXT," +
                "JCMJ TEXT," +
                "PHOTOS TEXT," +
                "VIDEOS TEXT," +
                "SHAPE TEXT," +
                "STATE INTEGER," +
                "APPROVE TEXT," +
                "HCR TEXT," +
                "TASKNAME TEXT," +
                "XZQDM INTEGER) ";
        // XZQDM has INTEGER affinity in every record table, so a code written as text with leading
        // zeros is turned into a number and loses them, for example "007" is stored as 7.
        db.execSQL(createTable);

        // Apart from STATE and XZQDM, every column has TEXT affinity, so SQLite stores numbers
        // written to them as text and sorts and compares them as strings.
        createTable = "CREATE TABLE IF NOT EXISTS  " + TABLENAME_GD + "(" +
                "TBBH TEXT," +
                "showString TEXT," +
                "TYPE TEXT," +
                "HCSJ TEXT," +
                "WTBL TEXT," +
                "XCQK TEXT," +
                "WTLX TEXT," +
                "YDDW TEXT," +
                "BZ TEXT," +
                "JCBH TEXT," +
                "JCMJ TEXT," +
                "PHOTOS TEXT," +
                "VIDEOS TEXT," +
                "SHAPE TEXT," +
                "STATE INTEGER," +
                "APPROVE TEXT," +
                "HCR TEXT," +
                "TASKNAME TEXT," +
                "XZQDM INTEGER) ";
        // GD and JC have the same number of columns but differ in the middle: GD has WTBL, XCQK
        // and WTLX where JC has JSBL, JSQK and YDSJ.
        db.execSQL(createTable);

        // JBNTHD, JBNTGH and QYDC are created with the same column names and types, and the
        // JBNTXZGD, JBNTGDKX and JBNTPDKX statements use the same column names too.
        createTable = "CREATE TABLE IF NOT EXISTS  " + TABLENAME_JBNTHD + "(" +
                "TBBH TEXT," +
                "showString TEXT," +
                "TYPE TEXT," +
                "HCSJ TEXT," +
                "JZLC TEXT," +
                "SFJZ TEXT," +
                "WTBL TEXT," +
                "WTLB TEXT," +
                "WTMS TEXT," +
                "BZ TEXT," +
                "JCBH TEXT," +
                "JCMJ TEXT," +
                "PHOTOS TEXT," +
                "VIDEOS TEXT," +
                "SHAPE TEXT," +
                "STATE INTEGER," +
                "APPROVE TEXT," +
                "HCR TEXT," +
                "TASKNAME TEXT," +
                "XZQDM INTEGER) ";
        // The order of these statements does not matter to SQLite, as no statement refers to
        // another table.
        db.execSQL(createTable);

        createTable = "CREATE TABLE IF NOT EXISTS  " + TABLENAME_JBNTGH + "(" +
                "TBBH TEXT," +
                "showString TEXT," +
                "TYPE TEXT," +
                "HCSJ TEXT," +
                "JZLC TEXT," +
                "SFJZ TEXT," +
                "WTBL TEXT," +
                "WTLB TEXT," +
                "WTMS TEXT," +
                "BZ TEXT," +
                "JCBH TEXT," +
                "JCMJ TEXT," +
                "PHOTOS TEXT," +
                "VIDEOS TEXT," +
                "SHAPE TEXT," +
                "STATE INTEGER," +
                "APPROVE TEXT," +
                "HCR TEXT," +
                "TASKNAME TEXT," +
                "XZQDM INTEGER) ";
        db.execSQL(createTable);

        // Column order is fixed by these strings, so code that reads columns by index rather than
        // by name depends on it.
        createTable = "CREATE TABLE IF NOT EXISTS  " + TABLENAME_JBNTXZGD + "(" +
                "TBBH TEXT," +
                "showString TEXT," +
                "TYPE TEXT," +
                "HCSJ TEXT," +
                "JZLC TEXT," +
                "SFJZ TEXTT," +
                "WTBL TEXT," +
                "WTLB TEXT," +
                "WTMS TEXT," +
                "BZ TEXT," +
                "JCBH TEXT," +
                "JCMJ TEXT," +
                "PHOTOS TEXT," +
                "VIDEOS TEXT," +
                "SHAPE TEXT," +
                "STATE INTEGER," +
                "APPROVE TEXT," +
                "HCR TEXT," +
                "TASKNAME TEXT," +
                "XZQDM INTEGER) ";
        db.execSQL(createTable);

        createTable = "CREATE TABLE IF NOT EXISTS  " + TABLENAME_JBNTGDKX + "(" +
                "TBBH TEXT," +
                "showString TEXT," +
                "TYPE TEXT," +
                "HCSJ TEXT," +
                "JZLC TEXT," +
                "SFJZ TEXTT," +
                "WTBL TEXT," +
                "WTLB TEXT," +
                "WTMS TEXT," +
                "BZ TEXT," +
                "JCBH TEXT," +
                "JCMJ TEXT," +
                "PHOTOS TEXT," +
                "VIDEOS TEXT," +
                "SHAPE TEXT," +
                "STATE INTEGER," +
                "APPROVE TEXT," +
                "HCR TEXT," +
                "TASKNAME TEXT," +
                "XZQDM INTEGER) ";
        db.execSQL(createTable);

        createTable = "CREATE TABLE IF NOT EXISTS  " + TABLENAME_JBNTPDKX + "(" +
                "TBBH TEXT," +
                "showString TEXT," +
                "TYPE TEXT," +
                "HCSJ TEXT," +
                "JZLC TEXT," +
                "SFJZ TEXTT," +
                "WTBL TEXT," +
                "WTLB TEXT," +
                "WTMS TEXT," +
                "BZ TEXT," +
                "JCBH TEXT," +
                "JCMJ TEXT," +
                "PHOTOS TEXT," +
                "VIDEOS TEXT," +
                "SHAPE TEXT," +
                "STATE INTEGER," +
                "APPROVE TEXT," +
                "HCR TEXT," +
                "TASKNAME TEXT," +
                "XZQDM INTEGER) ";
        db.execSQL(createTable);

        createTable = "CREATE TABLE IF NOT EXISTS  " + TABLENAME_QYDC + "(" +
                "TBBH TEXT," +
                "showString TEXT," +
                "TYPE TEXT," +
                "HCSJ TEXT," +
                "JZLC TEXT," +
                "SFJZ TEXT," +
                "WTBL TEXT," +
                "WTLB TEXT," +
                "WTMS TEXT," +
                "BZ TEXT," +
                "JCBH TEXT," +
                "JCMJ TEXT," +
                "PHOTOS TEXT," +
                "VIDEOS TEXT," +
                "SHAPE TEXT," +
                "STATE INTEGER," +
                "APPROVE TEXT," +
                "HCR TEXT," +
                "TASKNAME TEXT," +
                "XZQDM INTEGER) ";
        db.execSQL(createTable);

        // SCQC has the fewest columns of the record tables, with only WTBL and WTMS between the
        // shared leading and trailing ones.
        createTable = "CREATE TABLE IF NOT EXISTS  " + TABLENAME_SCQC + "(" +
                "TBBH TEXT," +
                "showString TEXT," +
                "TYPE TEXT," +
                "HCSJ TEXT," +
                "WTBL TEXT," +
                "WTMS TEXT," +
                "BZ TEXT," +
                "PHOTOS TEXT," +
                "VIDEOS TEXT," +
                "SHAPE TEXT," +
                "STATE INTEGER," +
                "APPROVE TEXT," +
                "HCR TEXT," +
                "TASKNAME TEXT," +
                "XZQDM INTEGER) ";
        db.execSQL(createTable);

        // GD_ZG holds all of GD's columns in the same order, plus CCBL, HFYDLBL and SYBL after
        // WTBL.
        createTable = "CREATE TABLE IF NOT EXISTS  " + TABLENAME_GD_ZG + "(" +
                "TBBH TEXT," +
                "showString TEXT," +
                "TYPE TEXT," +
                "HCSJ TEXT," +
                "WTBL TEXT," +
                "CCBL TEXT," +
                "HFYDLBL TEXT," +
                "SYBL TEXT," +
                "XCQK TEXT," +
                "WTLX TEXT," +
                "YDDW TEXT," +
                "BZ TEXT," +
                "JCBH TEXT," +
                "JCMJ TEXT," +
                "PHOTOS TEXT," +
                "VIDEOS TEXT," +
                "SHAPE TEXT," +
                "STATE INTEGER," +
                "APPROVE TEXT," +
                "HCR TEXT," +
                "TASKNAME TEXT," +
                "XZQDM INTEGER) ";
        db.execSQL(createTable);

        createTable = "CREATE TABLE IF NOT EXISTS  " + TABLENAME_JC_ZG + "(" +
                "TBBH TEXT," +
                "showString TEXT," +
                "TYPE TEXT," +
                "HCSJ TEXT," +
                "WTBL TEXT," +
                "CCBL TEXT," +
                "HFYDLBL TEXT," +
                "SYBL TEXT," +
                "XCQK TEXT," +
                "WTLX TEXT," +
                "YDDW TEXT," +
                "BZ TEXT," +
                "JCBH TEXT," +
                "JCMJ TEXT," +
                "PHOTOS TEXT," +
                "VIDEOS TEXT," +
                "SHAPE TEXT," +
                "STATE INTEGER," +
                "APPROVE TEXT," +
                "HCR TEXT," +
                "TASKNAME TEXT," +
                "XZQDM INTEGER) ";
        db.execSQL(createTable);

        createTable = "CREATE TABLE IF NOT EXISTS  " + TABLENAME_KXTD_ZG + "(" +
                "TBBH TEXT," +
                "showString TEXT," +
                "TYPE TEXT," +
                "HCSJ TEXT," +
                "WTBL TEXT," +
                "CCBL TEXT," +
                "HFYDLBL TEXT," +
                "SYBL TEXT," +
                "XCQK TEXT," +
                "WTLX TEXT," +
                "YDDW TEXT," +
                "BZ TEXT," +
                "JCBH TEXT," +
                "JCMJ TEXT," +
                "PHOTOS TEXT," +
                "VIDEOS TEXT," +
                "SHAPE TEXT," +
                "STATE INTEGER," +
                "APPROVE TEXT," +
                "HCR TEXT," +
                "TASKNAME TEXT," +
                "XZQDM INTEGER) ";
        db.execSQL(createTable);

        // The work table name is a literal with no constant in this class, so code reading it must
        // repeat the same spelling. It shares only TASKNAME and XZQDM with the record tables, and
        // nothing in the schema ties them together.
        createTable = "CREATE TABLE IF NOT EXISTS  " + "work" + "(" +
                "TASKNAME TEXT," +
                "TASKURL TEXT," +
                "XZQDM INTEGER," +
                "TASKTYPE TEXT) ";
        db.execSQL(createTable);

        // SSNYD's specific columns sit between HCSJ and BZ, and it has no JCBH or JCMJ.
        createTable = "CREATE TABLE IF NOT EXISTS  " + TABLENAME_SSNYD + "(" +
                "TBBH TEXT," +
                "showString TEXT," +
                "TYPE TEXT," +
                "HCSJ TEXT," +
                "YWWFFNJS TEXT," +
                "SSNYXMMC TEXT," +
                "SJYT TEXT," +
                "MQJYZTMC TEXT," +
                "FNJSYT TEXT," +
                "BZ TEXT," +
                "PHOTOS TEXT," +
                "VIDEOS TEXT," +
                "SHAPE TEXT," +
                "STATE INTEGER," +
                "APPROVE TEXT," +
                "HCR TEXT," +
                "TASKNAME TEXT," +
                "XZQDM INTEGER) ";
        // Returning normally lets SQLiteOpenHelper record the version and commit the transaction.
        // A table added to this method later reaches only databases created afresh, since onCreate
        // is not called again for an existing file.
        db.execSQL(createTable);
    }

    /**
     * 升级数据库，目前不做处理
     *@param db SQLiteDatabase
     *@param oldVersion 旧版本号
     *@param newVersion 新版本号
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
