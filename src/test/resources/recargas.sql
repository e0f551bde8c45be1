-- Lines A (0412...1) and B (0412...2) recharge through WEB, C (0412...3) through SMS; D's row is
-- of an earlier day, through IVR, and counts nowhere.
INSERT INTO RECARGA (FECHA, GSM, CANAL, EXITOSA, MONTO, TIPO_TARJETA, CATEGORIA, OPCION) VALUES
 (CURRENT_TIMESTAMP, '04120000001', 'WEB', TRUE,  100, 'Prepago',  'Recarga exitosa',    ''),
 (CURRENT_TIMESTAMP, '04120000001', 'WEB', TRUE,  500, 'Prepago',  'Recarga exitosa',    'Saldo'),
 (CURRENT_TIMESTAMP, '04120000002', 'WEB', FALSE, 100, 'Prepago',  'Tarjeta invalida',   ''),
 (CURRENT_TIMESTAMP, '04120000002', 'WEB', FALSE, 100, 'Prepago',  'Tarjeta invalida',   ''),
 (CURRENT_TIMESTAMP, '04120000002', 'WEB', FALSE, 100, 'Prepago',  'Tarjeta usada',      'Saldo'),
 (CURRENT_TIMESTAMP, '04120000003', 'SMS', TRUE,   50, 'Postpago', 'Recarga exitosa',    'Paquete'),
 (CURRENT_TIMESTAMP, '04120000003', 'SMS', FALSE,  50, 'Postpago', 'Saldo insuficiente', ''),
 (DATEADD(DAY, -1, CURRENT_TIMESTAMP), '04120000004', 'IVR', TRUE, 1000, 'Prepago', 'Recarga exitosa', '');
