/*
 * Hands out order numbers made of a yyyyMMdd date prefix and a six-digit daily counter, reserving
 * blocks of batchSize counter values in the stored BusinessSequence row so that most calls need no
 * database write. nextNumber serializes callers on one shared instance, whose lastDate,
 * remainingInBatch and currentSequence fields track the current block in memory. The counter
 * restarts at 1 when the day changes, whether that change is seen in memory or from the stored
 * prefix.
 */
package com.dorratia.ecm.kittyhawk.oms.core.services.salesorder2;

import com.dorratia.core.time.UDateUtils;
import com.dorratia.ecm.kittyhawk.dao.manager.DaoManager;
import com.dorratia.ecm.kittyhawk.model.common.BusinessSequence;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Date;

/**
 * 负责订单编号生成。<strong>注: </strong>在使用生成的订单编号时，应该做一次数据库查找，确保订单编号不重复。<br>
 * 为提高编号生成速度，方便维护，通过本地内存+数据库 两部分来完成序列号生成，每当数据库序列号即将用完时，
 * 则从数据库中批量获取一批序列号，并缓存到本地内存中。 <br>
 * 如果是跨天批量加载还会导致数据库更新，保证按天生成订单编号。比如10月19日的 000001 和 000002。
 *
 */
public class SalesOrderNumberGenerator {
    private static SalesOrderNumberGenerator instance = new SalesOrderNumberGenerator();

    /**
     * With a value of 2, each save reserves two numbers: the first call stores 2 and returns
     * 000001, the next returns 000002 from memory, and the third stores 4 and returns 000003.
     */
    private static int batchSize = 2;

    /**
     * Synchronized because generateNumber reads and updates the shared counter fields without any
     * locking of its own.
     */
    public synchronized static String nextNumber() {
        return instance.generateNumber();
    }

    private Date lastDate;
    private int remainingInBatch = 0;
    private long currentSequence;

    //如果用六位以上则再改里面的数字位数
    private static NumberFormat sequenceFormat = new DecimalFormat("000000");

    private String generateNumber() {
        Date today = new Date();
        BusinessSequence seq = null; //序列号对象
        boolean shouldInit = false;
        // A reserved value is left in memory, but it is used only if lastDate is still today;
        // otherwise the reset below runs.
        if (remainingInBatch > 0) { //内存中还有可用序列号, 需要判断日期和上次生成的是否是同一天
            shouldInit = !UDateUtils.isSameDay(lastDate, today);
            if (!shouldInit) {
                currentSequence++;
                remainingInBatch--;
                return format(lastDate, currentSequence);
            }
        } else { //需要从数据库重新载入
            seq = loadSequence(); //从数据库加载
            String prefix = seq.getPrefix();
            if (prefix == null) {
                shouldInit = true;
            } else { //以上次原始的prefix为准
                try {
                    Date date = UDateUtils.parseDate(prefix, "yyyyMMdd");
                    shouldInit = !UDateUtils.isSameDay(date, today);
                } catch (ParseException e) {
                    shouldInit = true;
                }
            }
        }

        this.lastDate = today; //记录上次生成的日期

        if (shouldInit) { //如果是第一次序列或进入了新的一天, 从数字1重新开始
            if (seq == null) {
                seq = loadSequence(); //从数据库加载
            }
            seq.setPrefix(UDateUtils.format(this.lastDate, "yyyyMMdd")); //加入日期前缀
            this.remainingInBatch = batchSize - 1; //本次因为本就要生成一个，此处会多出1个应该给下次使用
            this.currentSequence = 1; //内存当前值设为1,数据库中值是batchSize,即定论已经生成了batchSize个序列
            seq.setSequenceNumber(batchSize);
        } else {
            if (seq == null) {
                seq = loadSequence(); //从数据库加载
            }
            // The stored number is the last value already reserved, so the next number is the
            // stored number plus one.
            this.currentSequence = seq.getSequenceNumber();
            //已经生成完了当前批次，更新数据库的值
            seq.setSequenceNumber(currentSequence + batchSize);
            this.currentSequence += 1; //加上至少1个偏移量
            this.remainingInBatch = batchSize - 1;
        }

        //更新到数据库一次
        DaoManager.getGeneralDao().save(seq);

        return format(this.lastDate, this.currentSequence);
    }

    private BusinessSequence loadSequence() {
        // A missing row is created in memory with number 0 and is persisted by the save in
        // generateNumber.
        BusinessSequence seq = DaoManager.getGeneralDao().find(BusinessSequence.class, SEQUENCE_NAME);
        if (seq == null) {
            seq = new BusinessSequence();
            seq.setSequenceName(SEQUENCE_NAME);
            seq.setSequenceNumber(0L);
        }
        return seq;
    }

    private String format(Date date, long number) {
        String orderNumber = sequenceFormat.format(number);
        String datePrefix = UDateUtils.format(date, "yyyyMMdd");
        return new StringBuilder(datePrefix).append(orderNumber).toString();
    }

    private final static String SEQUENCE_NAME = "salesOrderSeq";
}
