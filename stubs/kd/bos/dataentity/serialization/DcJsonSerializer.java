// Stand-in for the platform's DcJsonSerializer: annotated objects to and from JSON text (fastjson), each object tagged with "_Type_".
package kd.bos.dataentity.serialization;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.serializer.SerializerFeature;

import kd.bos.dataentity.metadata.IDataEntityType;

public class DcJsonSerializer extends DcSerializer {
    public DcJsonSerializer(DcBinder binder) {
        super(binder);
    }

    public DcJsonSerializer(Collection<IDataEntityType> types) {
        super(types);
    }

    @Override
    public String serializeToString(Object entity, Object base) {
        return JSON.toJSONString(toTree(entity, base), SerializerFeature.DisableCircularReferenceDetect);
    }

    /** The object the JSON describes (filled into entity when given); a JSON array gives a list of objects. */
    @Override
    @SuppressWarnings("unchecked")
    public Object deserializeFromString(String text, Object entity) {
        Object tree = toPlain(JSON.parse(text, Feature.OrderedField));
        if (tree instanceof List) {
            List<Object> result = new ArrayList<>();
            for (Object item : (List<Object>) tree) {
                result.add(item instanceof Map ? deserializeFromMap((Map<String, Object>) item, null) : item);
            }
            return result;
        }
        return deserializeFromMap((Map<String, Object>) tree, entity);
    }

    public Object deserializeFromMap(Map<String, Object> map, Object entity) {
        return fromTree(map, entity, binder.getDefaultRootType());
    }
}
