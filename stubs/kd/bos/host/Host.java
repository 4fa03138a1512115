/* Stand-in for the host platform: Host <data.json> <service class> <method> [JSON argument ...] loads the tables,
 * calls the method, prints its result as JSON and writes the tables back. */
package kd.bos.host;

import java.io.File;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class Host {

    public static final ObjectMapper MAPPER = new ObjectMapper()
            .enable(DeserializationFeature.USE_LONG_FOR_INTS, DeserializationFeature.USE_BIG_DECIMAL_FOR_FLOATS)
            .setDateFormat(new SimpleDateFormat("yyyy-MM-dd")).setVisibility(PropertyAccessor.FIELD, Visibility.ANY);

    public static void main(String[] args) throws Exception {
        File data = new File(args[0]);
        load(data);
        System.out.println(MAPPER.writeValueAsString(call(args[1], args[2], Arrays.copyOfRange(args, 3, args.length))));
        MAPPER.writerWithDefaultPrettyPrinter().writeValue(data, HRBaseServiceHelper.TABLES);
    }

    public static void load(File data) throws Exception {
        Map<String, List<Map<String, Object>>> tables = MAPPER.readValue(data, Map.class);
        HRBaseServiceHelper.TABLES.clear();
        tables.forEach((entity, rows) -> HRBaseServiceHelper.TABLES.put(entity,
                rows.stream().map(row -> new DynamicObject(entity, row)).collect(Collectors.toList())));
    }

    public static Object call(String className, String methodName, String... args) throws Exception {
        Class<?> type = Class.forName(className);
        for (Method method : type.getMethods()) {
            if (method.getName().equals(methodName) && method.getParameterCount() == args.length) {
                Object[] values = new Object[args.length];
                for (int i = 0; i < args.length; i++) {
                    values[i] = MAPPER.readValue(args[i], MAPPER.constructType(method.getGenericParameterTypes()[i]));
                }
                return method.invoke(type.getDeclaredConstructor().newInstance(), values);
            }
        }
        throw new NoSuchMethodException(className + "." + methodName);
    }
}
