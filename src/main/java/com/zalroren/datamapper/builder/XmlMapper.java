/*
 * Collects the inputs for one XSLT mapping and hands them to XslBuilder. Schemas are registered
 * first. build then creates the MappingInfo from both models. Only after that may links,
 * conditions and custom Java prefixes be added and the stylesheet produced, because each of those
 * calls goes through _mappingInfo.
 */
package com.zalroren.datamapper.builder;

import com.zalroren.datamapper.mapper.Mapper;
import com.zalroren.datamapper.mapping.MappingInfo;
import com.zalroren.datamapper.model.schema.SourceSchemaModel;
import com.zalroren.datamapper.model.schema.TargetSchemaModel;

public class XmlMapper {
    
    private XslBuilder _builder = new XslBuilder();
    
    /**
     * Stays null until build runs with both the source and the target model present.
     */
    private MappingInfo _mappingInfo;
    
    private SourceSchemaModel _sourceModel;
    
    private TargetSchemaModel _targetModel;
    
    public static void main(String[] args) throws Exception {
        XmlMapper mapper = new XmlMapper();
        
        mapper.registerSourceSchema("d:\\template.xsd");
    }
    
    public void registerTargetSchema(String xsdFile, String rootElement) throws Exception {
        _targetModel = new TargetSchemaModel(rootElement);
        
        _targetModel.registerTargetSchema(xsdFile);
    }
    
    /**
     * Each call replaces the source model, so all source schemas must be passed in one call. An
     * empty argument list leaves an empty model.
     */
    public void registerSourceSchema(String... xsdFile) throws Exception {
        _sourceModel = new SourceSchemaModel();
        
        for (String file : xsdFile) {
            _sourceModel.registerSourceSchema(file);
        }
    }

    public void build() {
        if (_sourceModel == null)
            return;

        if (_targetModel == null)
            return;

        _mappingInfo = new MappingInfo(_sourceModel, _targetModel);
    }
    
    public void insertLink(Mapper source, String target) {
        _mappingInfo.addLink(source, target);
    }

    public void insertCondition(String target, String condition) {
        _mappingInfo.addCondition(target, condition);
    }

    public void registerCustomJava(String prefix, String javaClass) {
        _mappingInfo.registerCustomJava(prefix, javaClass);
    }
    
    public String buildStyleSheet() {    
        return _builder.toXSL(_mappingInfo);
    }
}
