// Stand-in for the platform's RuleContainer: the form's business rules by entity; on an event it evaluates each enabled rule's precondition on each row and hands the result to the rules' executor.
package kd.bos.entity.rule;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import kd.bos.entity.datamodel.RowDataEntity;
import kd.bos.entity.formula.BOSExpressionContext;
import kd.bos.entity.formula.CalcExprParser;
import kd.bos.entity.formula.RowDataModel;
import kd.bos.entity.function.FunctionManage;

/**
 * T is the context the executor acts in (the form's rule execute context). While suspended,
 * raised events are held; resume raises them, in order, with the context it is given.
 */
public class RuleContainer<T> {
    /** Carries out a rule on a row: its true actions when the precondition holds, else its false ones. */
    public interface RuleExecutor<T> {
        void execute(T context, AbstractRule rule, RowDataEntity row, boolean preCondition);
    }

    private final List<EntityBR> entityRules = new ArrayList<>();
    private final List<RuleExecutor<T>> executors = new ArrayList<>();
    private List<RaiseEventSource> held;
    private int suspendCount;

    /** Adds the rules of one entity (its key is the entity type's name) and who carries them out. */
    public void addRules(EntityBR rules, RuleExecutor<T> executor) {
        entityRules.add(rules);
        executors.add(executor);
    }

    public void raise(RaiseEventSource source, T context) {
        if (suspendCount > 0) {
            held.add(source);
            return;
        }
        String entityName = source.getEntityType() == null ? null : source.getEntityType().getName();
        for (int i = 0; i < entityRules.size(); i++) {
            EntityBR br = entityRules.get(i);
            if (!StringUtils.equalsIgnoreCase(br.getKey(), entityName)) {
                continue;
            }
            for (AbstractRule rule : br.getRules()) {
                if (!rule.isEnabled()) {
                    continue;
                }
                for (RowDataEntity row : source.getRows()) {
                    executors.get(i).execute(context, rule, row, test(rule, row, source));
                }
            }
        }
    }

    /** A blank precondition holds; otherwise its value on the row must be true. */
    private boolean test(AbstractRule rule, RowDataEntity row, RaiseEventSource source) {
        if (StringUtils.isBlank(rule.getPreCondition())) {
            return true;
        }
        RowDataModel rowModel = new RowDataModel(source.getEntityType().getName(), source.getEntityType());
        rowModel.setRowContext(row.getDataEntity());
        Object v = CalcExprParser.getExpressionValue(rule.getPreCondition(), new BOSExpressionContext(rowModel),
                FunctionManage.get());
        return Boolean.TRUE.equals(v);
    }

    /** Holds raised events until the matching resume; expectedCount sizes the buffer. */
    public void suspend(int expectedCount) {
        if (suspendCount++ == 0) {
            held = new ArrayList<>(Math.max(expectedCount, 1));
        }
    }

    /** Ends one suspend; when none is left the held events are raised with context, in order. */
    public void resume(T context) {
        if (suspendCount == 0) {
            return;
        }
        if (--suspendCount == 0) {
            List<RaiseEventSource> sources = held;
            held = null;
            for (RaiseEventSource source : sources) {
                raise(source, context);
            }
        }
    }
}
