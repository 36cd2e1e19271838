/*
 * Reads account statements in id order, one batch per getData call. Each row is turned into
 * strings, and the instance's position advances until a short batch marks the stream complete.
 * initialize resets the instance so the run starts from row 0.
 */
package com.pelvaro.cpbm.billing.export.stream;

import com.pelvaro.cpbm.billing.export.model.StreamConfigurationInstance;
import com.pelvaro.cpbm.billing.export.model.StreamResult;

import org.apache.commons.lang.ObjectUtils;
import org.hibernate.SessionFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.annotation.Transactional;

/**
 * Exports account statements (id, account id, period start and end, amount, state) in batches of the instance's size.
 */
@Transactional
public class AccountStatementStream implements Stream {

    @Autowired
    private SessionFactory sessionFactory;

    public String getStreamName() {
        return "accountStatements";
    }

    public void initialize(StreamConfigurationInstance sic) {
        sic.setPosition(0);
        sic.setComplete(false);
    }

    public StreamResult getData(StreamConfigurationInstance sic) {
        StreamResult result = new StreamResult();
        // The left join keeps statements that have no tenant, and their account id column comes
        // out as an empty string.
        for (Object row : sessionFactory.getCurrentSession().createQuery("select s.id, t.accountId, s.periodStart, "
                + "s.periodEnd, s.amount, s.state from AccountStatement s left join s.tenant t order by s.id")
                .setFirstResult(sic.getPosition()).setMaxResults(sic.getBatchSize()).list()) {
            Object[] values = (Object[]) row;
            String[] strings = new String[values.length];
            for (int i = 0; i < values.length; i++) {
                // ObjectUtils.toString gives an empty string for null and the value's toString
                // otherwise.
                strings[i] = ObjectUtils.toString(values[i]);
            }
            result.getRows().add(strings);
        }
        sic.setPosition(sic.getPosition() + result.getRows().size());
        // With a batch size of 100 and 250 statements, the calls return 100, 100 and 50 rows, and
        // the third marks completion. With exactly 200 statements, a third call that returns no
        // rows is needed.
        sic.setComplete(result.getRows().size() < sic.getBatchSize());
        return result;
    }

    public void cleanup() {
    }
}
