package androidx.databinding;

/** Looked up by DataBindingUtil (new androidx.databinding.DataBinderMapperImpl()). */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.syvorio.woongjinbooks.DataBinderMapperImpl());
    }
}
